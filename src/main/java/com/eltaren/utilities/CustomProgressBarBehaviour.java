/*
 * Coordinator behaviour that lifts a progress bar so a snackbar never covers it. layoutDependsOn
 * marks snackbars as dependencies. The layout then calls onDependentViewChanged on each snackbar
 * move, and onDependentViewRemoved puts the bar back.
 */
package com.eltaren.utilities;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class CustomProgressBarBehaviour extends CoordinatorLayout.Behavior<ProgressBar> {

    public CustomProgressBarBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ProgressBar child, View dependency)
    {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ProgressBar progressBar, View snackbar) {
        // Shift the progress bar up by the visible part of the snackbar
        float translationY = 0;
        if(snackbar != null)
            translationY = Math.min(0, snackbar.getTranslationY() - snackbar.getHeight());
        if(progressBar != null)
            progressBar.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, ProgressBar child, View dependency)
    {
        super.onDependentViewRemoved(parent, child, dependency);
        // Resetting to 0 keeps the bar from being left raised once the snackbar is gone.
        child.setTranslationY(0);
    }
}
