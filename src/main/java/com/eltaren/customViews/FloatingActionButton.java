/*
 * A RoundButton that every constructor gives the shape_fab background and, when MaterialAnimator
 * reports Material support, a raised elevation.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;

import com.eltaren.animation.MaterialAnimator;
import com.eltaren.yumist.R;

public class FloatingActionButton extends RoundButton {

    public FloatingActionButton(Context context) {
        super(context);
        initBackground(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground(context);
    }

    /**
     * View.setElevation exists from API level 21, so it is called only when isMaterialAvailable
     * returns true and skipped otherwise.
     */
    private void initBackground(Context context) {
        setBackgroundResource(R.drawable.shape_fab);
        if (MaterialAnimator.isMaterialAvailable())
            setElevation(getResources().getDimension(R.dimen.global_z_float));
    }

}
