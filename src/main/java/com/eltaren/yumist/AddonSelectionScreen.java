/*
 * Shows the add-on tabs as a tabbed screen under the fixed screen id "2". onCreate marks add-ons
 * as offered and turns cart slots off. It then builds the screen from the init bundle for that id,
 * and shows the empty-screen message if building throws. onStart then runs onInitScreen, and
 * onResume sets the shared screen id again.
 */
package com.eltaren.yumist;

import android.os.Bundle;

import com.eltaren.models.Cart;
import com.eltaren.utilities.CommonUtilities;

public class AddonSelectionScreen extends TabbedScreenActivity {
    /**
     * Read from the "selectedMenuPos" extra in onCreate; it is 0 when the extra is absent.
     */
    int selectedMenuPos = 0;
    @Override
    protected String getScreenName() {
        return getResources().getString(R.string.category_addon_screen);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedMenuPos = getIntent().getIntExtra("selectedMenuPos",0);
        // currentScreenId is static and shared between screens, so onResume sets it again.
        HomeSlidingTab.currentScreenId = "2";
        addonsOfferedFlag = 1;
        // Set on the shared Cart class, so slots stay off for other screens until something turns
        // them back on.
        Cart.slotsEnabled = false;
        try {
            Bundle bundle = getInitBundle(getAnalyticsCategory());
            initScreen(bundle);
        } catch(Exception e) {
            MyApplication.logMessage("AddonSelectionScreen::onCreate() failed to initScreen()");
            e.printStackTrace();
            showMessage(getEmptyScreenTitle(), getEmptyScreenMessage());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeSlidingTab.currentScreenId = "2";
    }

    @Override
    public String getEmptyScreenTitle() {
        String superString = super.getEmptyScreenTitle();
        // The superclass text is used whenever it is non-empty; the fixed add-on wording is used
        // only for null or empty.
        return CommonUtilities.isNullOrEmpty(superString) ? "Oops! No addons available at present" : superString;
    }

    @Override
    public String getEmptyScreenMessage() {
        String superString = super.getEmptyScreenMessage();
        return CommonUtilities.isNullOrEmpty(superString) ? "Please proceed with your current order while we add some." : superString;
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApplication.logMessage("AddonSelectionScreen::onStart()");
        // Runs on every start, whether or not initScreen succeeded in onCreate.
        onInitScreen();
    }
}
