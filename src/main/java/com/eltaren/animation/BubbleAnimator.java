/*
 * Grows views into sight and shrinks them away with scale animations on each view's
 * ViewPropertyAnimator, logging each step. Show calls set VISIBLE and scale 0.1 first, then grow
 * to 1 over 200 ms with an overshoot. Hide calls shrink to 0.1 and, in their end listener, restore
 * scale 1 and set GONE. popBubble and bubbleGently give a short pulse to a shown view. All calls
 * animate scale on the view's one animator, so a later call on the same view takes over from a
 * running one, and its setListener replaces the earlier call's listener.
 */
package com.eltaren.animation;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.eltaren.yumist.MyApplication;

public class BubbleAnimator {

    /**
     * Only an INVISIBLE or GONE view is shown. During a hide the view is still VISIBLE, so this
     * call does nothing and the hide goes on to set it GONE.
     */
    public static void showBubbleIfHidden(final View view) {
        MyApplication.logMessage("Bubble::bubbleAppearIfHidden( tag = " + view.getTag() + " )");

        if (view.getVisibility() == View.VISIBLE) {
            MyApplication.logMessage("Bubble::bubbleAppearIfHidden( tag = " + view.getTag() + " ) View is already showing");
        } else {
            // Visibility and the 0.1 start scale are set before the animator starts, so the first
            // drawn frame is already small rather than full size.
            view.setVisibility(View.VISIBLE);
            view.setScaleX(0.1f);
            view.setScaleY(0.1f);
            // Over 200 ms the overshoot interpolator carries the scale briefly past 1 before it
            // settles at 1. The listener set here replaces a hide call's listener, so that hide's
            // end step no longer sets the view GONE.
            view.animate()
                    .setDuration(200)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            MyApplication.logMessage("Bubble::bubbleAppearIfHidden( tag = " + view.getTag() + " ) onAnimationEnd() empty listener | view tag = " + view.getTag());
                        }

                        // A cancel, for example from another call on this view, only logs; the
                        // scale stays wherever the animation stopped.
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            MyApplication.logMessage("Bubble::bubbleAppearIfHidden( tag = " + view.getTag() + " ) onAnimationCancel() empty listener | view tag = " + view.getTag());
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .start();
            // Visibility was set just above, so this logs VISIBLE whether or not the animation has
            // run yet.
            MyApplication.logMessage("Bubble::bubbleAppearIfHidden( tag = " + view.getTag() + " ) visibility : " + view.getVisibility());
        }
    }

    /**
     * Unlike showBubbleIfHidden, this restarts the grow even on a VISIBLE view, snapping it to 0.1
     * first, so a view partway through a hide is brought back.
     */
    public static void showBubble(final View view) {
        MyApplication.logMessage("Bubble::bubbleAppear( tag = " + view.getTag() + " )");
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0.1f);
        view.setScaleY(0.1f);
        view.animate()
                .setDuration(200)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        MyApplication.logMessage("Bubble::bubbleAppear( tag = " + view.getTag() + " ) onAnimationEnd() empty listener | view tag = " + view.getTag());
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        MyApplication.logMessage("Bubble::bubbleAppear( tag = " + view.getTag() + " ) onAnimationCancel() empty listener | view tag = " + view.getTag());
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
        MyApplication.logMessage("Bubble::bubbleAppear( tag = " + view.getTag() + " ) visibility : " + view.getVisibility());
    }

    /**
     * Visibility is not checked, so a GONE or INVISIBLE view still runs the 200 ms shrink and ends
     * GONE.
     */
    public static void hideBubble(final View view) {
        MyApplication.logMessage("Bubble::bubbleHide( tag = " + view.getTag() + " )");
        view.animate()
                .setDuration(200)
                .scaleX(0.1f)
                .scaleY(0.1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        MyApplication.logMessage("Bubble::bubbleHide( tag = " + view.getTag() + " ) onAnimationEnd() | view tag = " + view.getTag());
                        // Reset the view
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                        // Scale goes back to 1 before GONE, so code that later makes the view
                        // VISIBLE directly doesn't inherit the shrunken 0.1 size.
                        view.setVisibility(View.GONE);
                    }

                    // On cancel the view is neither reset nor hidden; it stays VISIBLE at the
                    // scale it had reached until the next call sets it.
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        MyApplication.logMessage("Bubble::bubbleHide( tag = " + view.getTag() + " ) onAnimationCancel() | view tag = " + view.getTag());
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .start();
    }

    public static void hideBubbleIfShown(final View view) {
        MyApplication.logMessage("Bubble::bubbleHideIfShown( tag = " + view.getTag() + " )");
        // Only a VISIBLE view is shrunk; INVISIBLE and GONE views are left as they are and only
        // logged.
        if (view.getVisibility() != View.VISIBLE) {
            MyApplication.logMessage("Bubble::bubbleHideIfShown( tag = " + view.getTag() + " ) view not already shown : " + view.getVisibility());
        } else {
            view.animate()
                    .setDuration(200)
                    .scaleX(0.1f)
                    .scaleY(0.1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            MyApplication.logMessage("Bubble::bubbleHideIfShown( tag = " + view.getTag() + " ) onAnimationEnd() | view tag = " + view.getTag());
                            // Reset the view
                            view.setScaleX(1.0f);
                            view.setScaleY(1.0f);
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            MyApplication.logMessage("Bubble::bubbleHideIfShown( tag = " + view.getTag() + " ) onAnimationCancel() | view tag = " + view.getTag());
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .start();
        }
    }

    /**
     * Pulses from 0.9 to 1 with the same overshoot, so the bump is slight, and sets VISIBLE
     * without checking the current state.
     */
    public static void popBubble(final View view) {
        MyApplication.logMessage("Bubble::bubble( tag = " + view.getTag() + " )");
        view.setVisibility(View.VISIBLE);
        view.setScaleX(.9f);
        view.setScaleY(.9f);
        view.animate()
                .setDuration(200)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                // drops a listener left by an earlier hide call, whose end step would hide the view
                .setListener(null)
                .start();
    }

    /**
     * Same pulse as popBubble but softer and slower: it starts at 0.95 and runs for 500 ms instead
     * of 200.
     */
    public static void bubbleGently(final View view) {
        MyApplication.logMessage("Bubble::bubbleGently( tag = " + view.getTag() + " )");
        view.setVisibility(View.VISIBLE);
        view.setScaleX(.95f);
        view.setScaleY(.95f);
        view.animate()
                .setDuration(500)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(new OvershootInterpolator())
                // drops a listener left by an earlier hide call, whose end step would hide the view
                .setListener(null)
                .start();
    }
}
