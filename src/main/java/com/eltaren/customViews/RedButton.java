/*
 * Button styled in code from each constructor: the red background drawable, white text, a light
 * font loaded from the assets folder and, where available, a floating elevation.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.eltaren.animation.MaterialAnimator;
import com.eltaren.yumist.R;

public class RedButton extends Button {
    public RedButton(Context context) {
        super(context);
        initStyle(context);
    }

    public RedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public RedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context);
    }

    private void initStyle(Context context) {
        // Set in code after super, so it replaces any background given through attributes or
        // style.
        setBackgroundResource(R.drawable.red_button);
        setTextColor(Color.WHITE);
        // If the font asset can't be loaded, the exception is printed and the button keeps its
        // default typeface.
        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_light.otf");
            setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setElevation exists only from API 21, so it runs only when
        // MaterialAnimator.isMaterialAvailable() returns true.
        if (MaterialAnimator.isMaterialAvailable()) {
            setElevation(getResources().getDimension(R.dimen.global_z_float));
        }
    }
}
