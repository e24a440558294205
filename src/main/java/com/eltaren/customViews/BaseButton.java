/*
 * A button set in a light typeface from the app's font assets. The typeface is loaded once into
 * the static cache on CustomTextView and reused by every view reading that cache.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with the custom typeface applied.
 */


public class BaseButton extends Button {

    public BaseButton(Context context) {
        super(context, null);
        applyTypeface(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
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
