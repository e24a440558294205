/*
 * Plays a short coin-drop animation over a piggy image and shows tooltip text on request. The
 * constructors inflate the piggy bank layout into this frame and keep its coin, piggy and tooltip
 * children. triggerAnimation moves the coin first, and the piggy gets its bounce only when that
 * move ends, so the two run one after the other. setTooltipText works independently of the
 * animation.
 */
package com.eltaren.customViews;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class PiggyBank extends FrameLayout {

    ToolTip tooltip;
    ImageView coinImage, piggyImage;
    View rootView;

    public PiggyBank(Context context) {
        super(context);
        initViews();
    }

    public PiggyBank(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.layout_piggy_bank, this);
        coinImage = (ImageView) rootView.findViewById(R.id.piggy_iv_coin);
        piggyImage = (ImageView) rootView.findViewById(R.id.piggy_iv_piggy);
        tooltip = (ToolTip) rootView.findViewById(R.id.piggy_tt_tooltip);
    }

    public void triggerAnimation() {
        try {
            coinImage.setVisibility(VISIBLE);
            // translationYBy is relative, so the coin drops YumistCart.dpToPx(24) below wherever
            // it currently sits, over 300 ms and speeding up as it falls.
            coinImage.animate().setDuration(300).translationYBy(YumistCart.dpToPx(24))
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hiding the coin and zeroing both translations puts it back at its
                            // start, so repeated triggers don't drift further down each time.
                            coinImage.setVisibility(GONE);
                            coinImage.setTranslationX(0);
                            coinImage.setTranslationY(0);
                            // The piggy is nudged 4 px down, and the overshoot interpolator
                            // carries it past 0 and back over 800 ms, giving a small bounce as the
                            // coin lands.
                            piggyImage.setTranslationY(4);
                            piggyImage.animate().setInterpolator(new OvershootInterpolator())
                                    .translationY(0).setDuration(800).start();

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        } catch (Exception e) {
            MyApplication.logMessage("PiggyBank::triggerAnimation() trouble animating");
            e.printStackTrace();
        }
    }

    public void setTooltipText(String text) {
        // Null or empty text, or a layout without the tooltip child, leaves the tooltip unchanged;
        // otherwise the text is set and the tooltip is handed to StandardAnimator.flyInIfHidden
        // with 3.
        if (!CommonUtilities.isNullOrEmpty(text) && tooltip != null) {
            tooltip.setText(text);
            StandardAnimator.flyInIfHidden(tooltip, 3);
        }
    }
}
