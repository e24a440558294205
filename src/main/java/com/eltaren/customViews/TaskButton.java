/*
 * A round button that flips among four coupon states: not applied, in progress, applied and
 * failed. Each constructor adds the same four children in that order, plus the grow and shrink
 * animations. setState picks the child and allows clicks only in the first state.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.eltaren.yumist.R;

public class TaskButton extends ViewFlipper {

    public TaskButton(Context context){
        super(context);

        // Automatic flipping is turned off, so the shown child changes only through setState. The
        // first child added, the not-applied button, shows at start.
        stopFlipping();

        addView(RoundButton.create(context, R.drawable.ic_coupon_not_applied));
        addView(new ProgressBar(context));
        addView(RoundButton.create(context, R.drawable.ic_coupon_applied));
        addView(RoundButton.create(context, R.drawable.ic_coupon_failed));

        setOutAnimation(context, R.anim.abc_shrink_fade_out_from_bottom);
        setInAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
    }

    public TaskButton(Context context, AttributeSet attrSet) {
        super(context, attrSet);

        stopFlipping();

        addView(RoundButton.create(context, R.drawable.ic_coupon_not_applied));
        addView(new ProgressBar(context));
        addView(RoundButton.create(context, R.drawable.ic_coupon_applied));
        addView(RoundButton.create(context, R.drawable.ic_coupon_failed));

        setOutAnimation(context, R.anim.abc_shrink_fade_out_from_bottom);
        setInAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
    }

    /*---------------------------------------------------------------------------------------------------------*-
        Sets which of the child views is 'showing'
        4 child views: 0 ic_not_applied  1 progress  2 ic_applied  3 ic_failed
    -*---------------------------------------------------------------------------------------------------------*/
    public void setState(int state){
        if (state == 0) {
            setClickable(true);
        } else {
            setClickable(false); // if the button is showing anything other than ZERO we don't want it clickable
        }
        // The animations set in the constructor play as the children switch.
        setDisplayedChild(state);
    }
}
