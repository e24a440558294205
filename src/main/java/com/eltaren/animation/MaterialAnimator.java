package com.eltaren.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

import com.eltaren.yumist.MyApplication;

/**
 * The annotation only marks the API level. The runtime check is isMaterialAvailable.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MaterialAnimator {

    /**
     * Reveals the view in a circle centred at (cx, cy) in the view's own coordinates. Below API 21
     * it falls back to fadeInIfHidden.
     */
    public static void circularReveal(View view, int cx, int cy) {
        try {
            if (!isMaterialAvailable()) {
                FadeAnimator.fadeInIfHidden(view);
                // The catch below calls fadeInIfHidden a second time; that call returns at once
                // because the first one already made the view VISIBLE.
                throw new MaterialUnavailableException("Material not available. Using standard drawable");
            } else {
                MyApplication.logMessage("Material::circularReveal(View, int, int) cx = " + cx + " : cy = " + cy);
                // Radius grows from 0 to the larger side. Example: a 300x200 view ends at radius
                // 300.
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, Math.max(view.getWidth(), view.getHeight()));
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateInterpolator());
                // Visibility is set before start so the clip is drawn from the first frame.
                view.setVisibility(View.VISIBLE);
                anim.start();
            }
        } catch (MaterialUnavailableException e) {
            FadeAnimator.fadeInIfHidden(view);
        } catch (Exception e) {
            // Any other failure, for example while creating the reveal, still leaves the view
            // visible without animation.
            view.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * True only on API 21 (LOLLIPOP) and above. It logs on every call.
     */
    public static boolean isMaterialAvailable() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // only for lollipop and newer versions
            result = true;
        } else {
            result = false;
        }
        MyApplication.logMessage("Material::isMaterialAvailable() result = " + result);
        return result;
    }

    public static void circularHide(View view, int cx, int cy) {
        try {
            if (!isMaterialAvailable()) {
                throw new MaterialUnavailableException("Material not available. Using standard drawable");
            } else {
                MyApplication.logMessage("Material::circularHide(View, int, int) cx = " + cx + " : cy = " + cy);
                // The circle shrinks from the view's width down to 0 around (cx, cy).
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, view.getWidth(), 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The view becomes INVISIBLE only once the circle has fully closed.
                        view.setVisibility(View.INVISIBLE);
                    }

                });
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.start();
            }
        } catch (MaterialUnavailableException e) {
            FadeAnimator.fadeOutIfShown(view);
        } catch (Exception e) {
            // On any other failure the view is hidden immediately, without animation.
            view.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }


}
