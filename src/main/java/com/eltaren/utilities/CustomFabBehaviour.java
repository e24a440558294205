/*
 * Coordinator behaviour that lifts a floating action button so a snackbar never covers it.
 * layoutDependsOn marks snackbars as dependencies. The layout then calls onDependentViewChanged
 * whenever the snackbar moves, and onDependentViewRemoved resets the offset once it goes.
 */
package com.eltaren.utilities;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class CustomFabBehaviour extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public CustomFabBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton fab, View snackbar) {
        // Shift the button up by the visible part of the snackbar
        float translationY = 0;
        if(snackbar != null)
            translationY = Math.min(0, snackbar.getTranslationY() - snackbar.getHeight());
        if(fab != null)
            fab.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, FloatingActionButton child, View dependency)
    {
        super.onDependentViewRemoved(parent, child, dependency);
        // Resetting to 0 keeps the button from being left floating once the snackbar is gone.
        child.setTranslationY(0);
    }
}
