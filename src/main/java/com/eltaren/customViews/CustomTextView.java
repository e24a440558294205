/*
 * A TextView that applies a font from the app's assets in each constructor. The font is held in a
 * static field of this class and loaded lazily by getCustomTypeface. If the asset can't be loaded,
 * the error is printed, the field stays null and the next construction tries again.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView
{
    public static Typeface cachedTypeface;

    public CustomTextView(Context context)
    {
        super(context);
        setTypeface(getCustomTypeface());
    }

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(getCustomTypeface());
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTypeface(getCustomTypeface());
    }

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
