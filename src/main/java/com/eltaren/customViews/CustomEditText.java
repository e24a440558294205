/*
 * An EditText that applies a font loaded from the app's assets in each constructor and gives up
 * focus when the back key reaches it before the input method. The font is kept in a static field
 * shared by every instance of this class, so the asset is read once. A failed load leaves the
 * field null, so the next construction tries again.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.eltaren.yumist.MyApplication;

public class CustomEditText extends EditText
{
    public static Typeface cachedTypeface;

    public CustomEditText(Context context)
    {
        super(context);
        setTypeface(getCustomTypeface());
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setTypeface(getCustomTypeface());
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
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
    /**
     * Back only clears focus and returns false, so the key is not consumed and normal back
     * handling still runs. Other keys go through dispatchKeyEvent, whose result is returned.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            MyApplication.logWithLevel(
                    "CustomEditText::onKeyPreIme( "+keyCode+" , event ) In ED back", 1);
            this.clearFocus();
        } else {
            isHandled = super.dispatchKeyEvent(event);
        }
        return isHandled;
    }
}
