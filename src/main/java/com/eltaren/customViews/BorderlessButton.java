/*
 * A borderless button styled by the theme's borderlessButtonStyle attribute and set in the light
 * font. The font is shared through the static cache on CustomTextView, so the asset is read once
 * and then reused.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.eltaren.yumist.R;


public class BorderlessButton extends Button {

    public BorderlessButton(Context context) {
        super(context, null, R.attr.borderlessButtonStyle);
        applyTypeface(context);
    }

    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);
        applyTypeface(context);
    }

    /**
     * Loads only while the cache is empty; a failure leaves it null, so the next construction
     * retries and this button is given null.
     */
    private void loadTypeface() {
        try {
            if (CustomTextView.cachedTypeface == null) {
                CustomTextView.cachedTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/gotham_light.otf");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyTypeface(Context context) {
        try {
            setTypeface(getCustomTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Typeface getCustomTypeface() {
        loadTypeface();
        return CustomTextView.cachedTypeface;
    }
}
