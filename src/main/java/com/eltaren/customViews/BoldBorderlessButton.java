/*
 * A borderless button whose style comes from the theme's borderlessButtonStyle attribute and whose
 * typeface is the bold font asset. The font is loaded fresh in each constructor rather than
 * cached; a failed load is printed and leaves the default typeface.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.eltaren.yumist.R;


public class BoldBorderlessButton extends Button {

    public BoldBorderlessButton(Context context) {
        super(context, null, R.attr.borderlessButtonStyle);

        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_bold.otf");
            setTypeface(face);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BoldBorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);

        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_bold.otf");
            setTypeface(face);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
