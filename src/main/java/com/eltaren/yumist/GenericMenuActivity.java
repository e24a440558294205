/*
 * Shows a tabbed menu screen chosen by the "screen_id" extra. onCreate reads that id and fallback
 * titles from the intent, then builds the screen from the init bundle for that id. onInitScreen
 * replaces the titles with the bundle's values and shows a go-home overlay when there are no tabs.
 * The screen id is also used as the analytics category.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eltaren.utilities.CommonUtilities;

public class GenericMenuActivity extends TabbedScreenActivity {

    protected String menuTitle;
    protected String menuSubTitle;

    protected void readIntentExtras() {
        Intent intent = getIntent();
        screenId = intent.getStringExtra("screen_id");

        // The defaults are "Yumist" for the title and an empty subtitle; when onInitScreen finds a
        // bundle, its values replace these.
        this.menuTitle = intent.hasExtra("title") ? intent.getStringExtra("title") : "Yumist";
        this.menuSubTitle = intent.hasExtra("sub_title") ? intent.getStringExtra("sub_title") : "";

    }

    protected void loadMenuScreen() {
        try {
            Bundle bundle = getInitBundle(screenId);
            initScreen(bundle);
        } catch(Exception e) {
            MyApplication.logMessage("GenericMenuActivity::getDataFromMenuData() Couldn't init generic screen");
            // Called directly on failure so the title and the no-tabs overlay still appear.
            onInitScreen();
            e.printStackTrace();
        }
    }

    @Override
    protected void onInitScreen() {
        super.onInitScreen();
        Bundle initBundle = getInitBundle(screenId);
        if(initBundle != null) {
            this.menuTitle = initBundle.getString("title", "Yumist");
            this.menuSubTitle = initBundle.getString("sub_title", "");

            // Empty values leave the current title or subtitle unchanged.
            if(!CommonUtilities.isNullOrEmpty(menuTitle)) {
                setTitle(menuTitle);
            }

            if(!CommonUtilities.isNullOrEmpty(menuSubTitle)) {
                setSubtitle(menuSubTitle);
            }
        }

        if(!hasTabs()) {
            overlay.showGraphicOverlayWithButton(R.drawable.ic_something_went_wrong,"Uh-oh! Nothing to show here", "Head home for some Yum", "Keep it Yum", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackHome();
                }
            });
        }
    }

    @Override
    protected String getScreenName() {
        return menuTitle;
    }

    @Override
    protected String getAnalyticsCategory() {
        return screenId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before loadMenuScreen, which looks up the bundle by screenId.
        readIntentExtras();
        loadMenuScreen();
    }
}
