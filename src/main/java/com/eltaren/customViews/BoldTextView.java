/*
 * A text view set in the medium-weight font asset, loaded afresh on each construction. Only the
 * two-argument constructor, the one used for XML inflation, swallows a failed load.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;


public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        // Here and in the three-argument constructor a failed font load throws to the caller.
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_medium.otf");
        setTypeface(font);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_medium.otf");
            setTypeface(font);
        } catch (Exception e) {
        }
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gotham_medium.otf");
        setTypeface(font);
    }
}
