package com.eltaren.yumist;

import android.support.design.widget.Snackbar;

import com.eltaren.customViews.DialogGraphic;
import com.eltaren.models.Cart;

/**
 * Tabbed screen on the way to checkout (make-your-own mealbox, order review). The slot loading,
 * the slot picker and the step to the add-ons live in DrawerActivity, because the cart's proceed
 * button reaches them from every screen.
 */
public abstract class CheckoutActivity extends TabbedScreenActivity {

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Brings the dishes of this screen up to date with the cart and the stock.
     */
    public void refreshScreen() {
        MyApplication.logMessage("CheckoutActivity::refreshScreen() screenId = " + screenId);
        if (screenId != null) {
            Cart.showHideSoldOutImages(screenId);
        }
    }

    /**
     * The dialog shows only as often as its frequency allows.
     */
    public void showDialogGraphic(DialogGraphic dialog) {
        dialog.showIfPossible();
    }

    /**
     * Called with the last snackbar once the order may go on: a snackbar still showing, such as the
     * indefinite "Edit Order" prompt, is taken away.
     */
    public void displaySnackbar(Snackbar shownSnackbar) {
        if (shownSnackbar != null && shownSnackbar.isShown()) {
            shownSnackbar.dismiss();
        }
    }
}
