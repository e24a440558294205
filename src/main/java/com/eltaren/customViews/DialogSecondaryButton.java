/*
 * A button that styles itself the same way from every constructor. It gets a secondary dialog
 * background, white text, a light typeface loaded from assets and, where supported, elevation.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.eltaren.animation.MaterialAnimator;
import com.eltaren.yumist.R;

public class DialogSecondaryButton extends Button {

    public DialogSecondaryButton(Context context) {
        super(context);
        applyStyle(context);
    }

    public DialogSecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public DialogSecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    private void applyStyle(Context context) {
        setBackgroundResource(R.drawable.button_dialog_secondary);
        setTextColor(Color.WHITE);
        // If the font asset cannot be loaded, the error is printed and the default typeface stays.
        try {
            Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_light.otf");
            setTypeface(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Elevation is applied only when MaterialAnimator reports material support.
        if (MaterialAnimator.isMaterialAvailable())
            setElevation(getResources().getDimension(R.dimen.global_z_float));
    }

}
