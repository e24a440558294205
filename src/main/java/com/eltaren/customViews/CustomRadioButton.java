/*
 * A RadioButton that applies a font loaded from the app's assets in each constructor. The font is
 * cached in a static field that belongs to this class alone, not to the other custom views, so it
 * is loaded once. If loading failed, the next construction tries again.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton
{
    public static Typeface cachedTypeface;
    public CustomRadioButton(Context context) {
        super(context);

        applyTypeface();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTypeface();
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    private void applyTypeface()
    {
        setTypeface(getCustomTypeface());
    }

    /**
     * Load errors are printed and swallowed, which leaves the cache null and makes applyTypeface
     * pass null to setTypeface.
     */
    private void loadTypeface()
    {
        try{
            if(cachedTypeface == null){
                cachedTypeface =
                        Typeface.createFromAsset(this.getContext().getAssets(),
                                "fonts/gotham_light.otf");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Typeface getCustomTypeface()
    {
        loadTypeface();
        return cachedTypeface;
    }
}
