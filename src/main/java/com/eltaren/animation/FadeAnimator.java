package com.eltaren.animation;

import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.eltaren.yumist.MyApplication;

/**
 * Alpha fade helpers. The fade methods log and return when given a null view.
 */
public class FadeAnimator {

    /**
     * One instance is shared by every caller of getBlinkAnimation. It is created on first use and
     * never replaced.
     */
    private static AlphaAnimation blinkAnimation;

    /**
     * Returns the same instance on every call after the first.
     */
    public static AlphaAnimation getBlinkAnimation(){
        initBlinkAnimation();
        return blinkAnimation;
    }

    /**
     * Fades from fully transparent to opaque in 200 ms, but only when the view is not already
     * VISIBLE.
     */
    public static void fadeInIfHidden(final View view) {
        if (view == null) {
            MyApplication.logMessage("Fade::fadeInIfHidden() view is null, aborting");
            return;
        }

        MyApplication.logMessage("Fade::fadeInIfHidden()");
        if (view.getVisibility() != View.VISIBLE) {// Checking if already visible
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0.0f);
            view.animate()
                    .setDuration(200)
                    .alpha(1.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    /**
     * Creates the shared blink animation if it doesn't exist yet.
     */
    protected static void initBlinkAnimation() {
        if (blinkAnimation == null) {
            blinkAnimation = new AlphaAnimation(1.0f, 0.5f); //Change alpha from fully visible to half transparent
            blinkAnimation.setDuration(500); // duration - half a second
            blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the view will fade back in
        }
    }

    /**
     * Returns early only on INVISIBLE. A GONE view still goes through the fade and ends up
     * INVISIBLE, which gives it layout space again.
     */
    public static void fadeOutIfShown(final View view) {
        if (view == null) {
            MyApplication.logMessage("Fade::fadeOutIfShown() view is null, aborting");
            return;
        }

        if (view.getVisibility() == View.INVISIBLE) {// Checking if current View is already hidden
            return; // Abort
        }

        // Checks whether the animation is available or not
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // API 15 and below: the view is hidden at once, with no animation.
            MyApplication.logMessage("Fade::fadeOutIfShown() Device OS doesn't support this animation, skipping animation.");
            view.setVisibility(View.INVISIBLE);
        } else {
            // withEndAction requires API 16 (JELLY_BEAN).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // alphaBy is relative to the current alpha: from 1.0 the view ends at 0.
                view.animate()
                        .setDuration(200)
                        .alphaBy(-1.0f)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.logMessage("Fade::fadeOutIfShown() onAnimationEnd()");
                                view.setVisibility(View.INVISIBLE);
                                // Alpha is restored only after the view is hidden, so the next
                                // plain setVisibility(VISIBLE) shows it opaque.
                                view.setAlpha(1.0f);
                            }
                        })
                        .start();
            } else {
                view.animate()
                        .setDuration(200)
                        .alphaBy(-1.0f)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
            }
        }
    }

    /**
     * GONE variant of fadeOutIfShown. It skips only views that are already GONE, so an INVISIBLE
     * view is faded and then made GONE.
     */
    public static void fadeOutIfShownGone(final View view) {
        if (view == null) {
            MyApplication.logMessage("Fade::fadeOutIfShownGone() view is null, aborting");
            return;
        }

        if (view.getVisibility() == View.GONE) {// Checking if current View is already hidden
            return; // Abort
        }

        // Checks whether the animation is available or not
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            MyApplication.logMessage("Fade::fadeOutIfShown() Device OS doesn't support this animation, skipping animation.");
            view.setVisibility(View.GONE);
        } else {
            // Reaching this branch means API 16 or higher, so withEndAction is available.
            view.animate()
                    .setDuration(200)
                    .alphaBy(-1.0f)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.logMessage("Fade::fadeOutIfShownGone() onAnimationEnd()");
                            view.setVisibility(View.GONE);
                            view.setAlpha(1.0f);
                        }
                    })
                    .start();
        }
    }

}
