package com.eltaren.animation;

import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.eltaren.yumist.MyApplication;

/**
 * Combined fade-and-slide animations. Views move by `distance` pixels toward or from a direction
 * (0 left, 1 top, 2 right, 3 bottom).
 */
public class StandardAnimator {

    /**
     * Holds the last computed pair. It is overwritten by every call and shared by all views.
     */
    public static int[] offsets;
    /**
     * Distance in pixels. Because it is public and static, changing it affects every later call.
     */
    public static int distance = 48;

    /**
     * No visibility check: a GONE view is animated too. The view fades out while moving `distance`
     * px toward the direction over 300 ms, then becomes GONE.
     */
    public static void flyOutIfShown(final View view, int direction) {
        // Checks whether the animation is available or not
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            MyApplication.logMessage("StandardAnimator::flyOutIfShown() Device OS doesn't support this animation, skipping animation.");
            view.setVisibility(View.GONE);
        } else {
            offsets = computeOffsets(distance, direction);
            view.animate()
                    .setDuration(300)
                    .alphaBy(-1.0f)
                    .translationXBy(offsets[0])
                    .translationYBy(offsets[1] * -1) // The +48 computed in computeOffsets is in fact a -48 in Y
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.logMessage("StandardAnimator::flyOutIfShown() onAnimationEnd()");
                            view.setVisibility(View.GONE);
                            // Translation and alpha go back to defaults only after the view is
                            // GONE, so a later plain show appears in place and opaque.
                            view.setTranslationX(0.0f); // Need to reset it to default
                            view.setTranslationY(0.0f); // Need to reset it to default
                            view.setAlpha(1.0f); // Need to reset it to default
                        }
                    })
                    .start();
        }
    }

    /**
     * Computes the X/Y offsets of the given margin for a direction (0 left, 1 top, 2 right, 3 bottom).
     */
    private static int[] computeOffsets(int margin, int direction) {
        // Y is positive for "up" here, and callers negate it for screen coordinates. Example:
        // direction 1 gives {0, 48}, applied as translationY -48, so the view moves 48 px up.
        int[] offsets = new int[2];

        // A direction outside 0–3 leaves both offsets at 0, so the view only fades, without
        // moving.
        switch (direction) {
            case 0://left
                offsets[0] = margin * -1;
                break;
            case 1://top
                offsets[1] = margin;
                break;
            case 2://right
                offsets[0] = margin;
                break;
            case 3://bottom
                offsets[1] = margin * -1;
                break;
        }
        return offsets;
    }


    /**
     * Skips views that are already GONE. An INVISIBLE view still animates and ends GONE.
     */
    public static void flyOutIfShownGone(final View view, int direction) {
        if (view.getVisibility() == View.GONE) {// Checking if current View is already GONE
            return; // Abort
        }

        // Checks whether the animation is available or not
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            MyApplication.logMessage("StandardAnimator::flyOutIfShown() Device OS doesn't support this animation, skipping animation.");
            view.setVisibility(View.GONE);
        } else {
            offsets = computeOffsets(distance, direction);
            view.animate()
                    .setDuration(300)
                    .alphaBy(-1.0f)
                    .translationXBy(offsets[0])
                    .translationYBy(offsets[1] * -1) // The +48 computed in computeOffsets is in fact a -48 in Y
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.logMessage("StandardAnimator::flyOutIfShown() onAnimationEnd()");
                            view.setVisibility(View.GONE);
                            view.setTranslationX(0.0f); // Need to reset it to default
                            view.setTranslationY(0.0f); // Need to reset it to default
                            view.setAlpha(1.0f); // Need to reset it to default
                        }
                    })
                    .start();
        }
    }

    /**
     * The guard checks GONE, not INVISIBLE, so a view that is already INVISIBLE is faded and moved
     * again before being reset.
     */
    public static void flyOutIfShownInvisible(final View view, int direction) {
        if (view.getVisibility() == View.GONE) {// Checking if current View is already GONE
            return; // Abort
        }

        // Checks whether the animation is available or not
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            MyApplication.logMessage("StandardAnimator::flyOutIfShown() Device OS doesn't support this animation, skipping animation.");
            view.setVisibility(View.INVISIBLE);
        } else {
            offsets = computeOffsets(distance, direction);
            view.animate()
                    .setDuration(300)
                    .alphaBy(-1.0f)
                    .translationXBy(offsets[0])
                    .translationYBy(offsets[1] * -1) // The +48 computed in computeOffsets is in fact a -48 in Y
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.logMessage("StandardAnimator::flyOutIfShownInvisible() onAnimationEnd()");
                            view.setVisibility(View.INVISIBLE);
                            view.setTranslationX(0.0f); // Need to reset it to default
                            view.setTranslationY(0.0f); // Need to reset it to default
                            view.setAlpha(1.0f); // Need to reset it to default
                        }
                    })
                    .start();
        }
    }

    /**
     * Starts displaced and transparent, then animates to absolute translation 0 and alpha 1, so
     * any leftover offset is cleared. Example: direction 0 starts 48 px to the left and slides
     * right. There is no API or visibility check.
     */
    public static void flyIn(View view, int direction) {
        view.setVisibility(View.VISIBLE);
        offsets = computeOffsets(distance, direction);
        view.setTranslationX(offsets[0]);
        view.setTranslationY(offsets[1] * -1); // The +48 computed in computeOffsets is in fact a -48 in Y
        view.setAlpha(0.0f);
        view.animate()
                .setDuration(300)
                .alpha(1.0f)
                .translationX(0.0f)
                .translationY(0.0f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Same entry as flyIn, but only for views that are not VISIBLE.
     */
    public static void flyInIfHidden(View view, int direction) {
        MyApplication.logMessage("StandardAnimator::flyInIfHidden()");

        if (view.getVisibility() == View.VISIBLE) {
            MyApplication.logMessage("View is already shown");
        } else {
            view.setVisibility(View.VISIBLE);
            offsets = computeOffsets(distance, direction);
            view.setTranslationX(offsets[0]);
            view.setTranslationY(offsets[1] * -1); // The +48 computed in computeOffsets is in fact a -48 in Y
            view.setAlpha(0.0f);
            view.animate()
                    .setDuration(300)
                    .alpha(1.0f)
                    .translationX(0.0f)
                    .translationY(0.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }
}
