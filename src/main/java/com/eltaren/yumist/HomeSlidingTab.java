/*
 * Home screen activity that requests the menu for the chosen locality, or for the device
 * coordinates when none is chosen, and builds the menu tabs from the reply. A picked locality
 * suggestion is first stored on the app, then the same load runs again. It reads the shared
 * application state (selectedLocality, fineLocation) and writes the static currentScreenId and
 * screenWidth used by other screens. A successful menu load must fill the stock and categories
 * before the screens are parsed. Only after the first screen is shown is the quick-feedback
 * request sent.
 */
package com.eltaren.yumist;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.DialogGraphic;
import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.customViews.YumistAlertDialog;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Locality;
import com.eltaren.models.MenuData;
import com.eltaren.network.RequestGetMenuNew;
import com.eltaren.network.RequestGetQuickFeedback;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen (screen "1"): the menu of all vendors for the selected locality, or for the current
 * location while none is selected, shown as tabs. A locality field above the tabs changes the
 * locality and reloads the menu. Once the menu is in, the promo / quick-feedback dialog is fetched,
 * at most once per launch.
 */
public class HomeSlidingTab extends TabbedScreenActivity {

    /**
     * Id of the menu screen in front; its dishes get their sold-out state refreshed with the cart.
     */
    public static String currentScreenId = "1";

    /**
     * Screen width in pixels.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * Autocomplete locality input set up in onCreate; onLocalityPicked clears it on a miss or
     * records the chosen locality id on it.
     */
    LocalityTypeIn localityField;
    /**
     * Text above the tabs that shows the welcome, location-disabled or server message, each chosen
     * by the code below.
     */
    CustomTextView locationMessage;

    /**
     * Static wrapper around the inherited toPixels, so code without an activity instance can
     * convert dp.
     */
    public static int dpToPx(int dp) {
        return toPixels(dp);
    }

    /**
     * Reads the shared static field, which onResume sets back to "1" whenever home returns to the
     * front.
     */
    public static String getScreenId() {
        return currentScreenId;
    }

    /**
     * Asks for the menu of the selected locality; without one the location goes instead, and the
     * server picks the locality.
     */
    protected void loadHomeMenu() {
        Locality locality = app.selectedLocality;
        // Without a location fix both coordinates stay 0 and are still sent with the request.
        double latitude = 0, longitude = 0;
        if (app.fineLocation != null) {
            latitude = app.fineLocation.getLatitude();
            longitude = app.fineLocation.getLongitude();
        }
        MyApplication.logMessage("HomeSlidingTab::loadHomeMenu() locality = " + locality);
        new RequestGetMenuNew(locality != null ? locality.id : null, latitude, longitude, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onHomeMenuResponse(response);
            }
        }).execute();
    }

    /**
     * The new menu replaces the old one: the stock goes in before the screens are parsed, so the
     * dishes find their stock, and the cart is then reserved again against it. A reply with a
     * message (such as an area we don't serve) is shown above the locality field; a failed request
     * offers a retry.
     */
    protected void onHomeMenuResponse(JSONObject response) {
        MyApplication.logMessage("HomeSlidingTab::onHomeMenuResponse() response = " + response);
        // The callback can arrive after the activity is gone; returning here keeps it from
        // touching dead views.
        if (!isActivityAlive) {
            return;
        }
        // A null reply means the request itself failed; a missing "success" flag counts as
        // failure.
        if (response == null || !response.optBoolean("success", false)) {
            String message = response != null ? response.optString("message") : null;
            // With a server message no retry view appears; the message and the manual-location
            // hint point the user to the locality field instead.
            if (!CommonUtilities.isNullOrEmpty(message)) {
                locationMessage.setText(message + "\n" + app.manualLocationMessage);
            } else {
                // Retry repeats the whole load, so it picks up whatever locality is selected by
                // then.
                showRetryView(MyApplication.errorTitle, MyApplication.errorSubtitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoadingOverlay();
                        loadHomeMenu();
                    }
                });
            }
            return;
        }
        try {
            // getJSONObject throws when "data" or its "extras" is missing, which lands in the
            // catch below and shows the generic retry view.
            JSONObject data = response.getJSONObject("data");
            // Takes the whole response, not just "data".
            MenuData.init(response);
            // The server tells in the menu's extras whether this app_version is too old to use.
            MyApplication.setDeprecated(data.getJSONObject("extras").optBoolean("is_deprecated"));
            // The deprecation dialog does not stop the load; the menu is still built behind it.
            if (MyApplication.isDeprecated()) {
                safelyShowDialog(DialogGraphic.createDeprecatedDialog(this));
            }
            // The menu's extras may add drawer rows
            setupDrawer();
            // Stock and categories are optional; when absent they are skipped and parsing goes on
            // with what MenuData already holds.
            JSONObject inventoryData = data.optJSONObject("inventory_data");
            if (inventoryData != null) {
                MenuData.initDishQuantities(inventoryData);
            }
            JSONArray categoryData = data.optJSONArray("category_data");
            if (categoryData != null) {
                MenuData.initDishTypes(categoryData);
            }
            parseScreenData(data);
            // A failed cart check is only logged, so a cart problem never keeps the new menu from
            // showing.
            try {
                MenuData.reValidateCart();
            } catch (Exception e) {
                MyApplication.logMessage("HomeSlidingTab::onHomeMenuResponse() couldn't check the cart against the new menu");
                e.printStackTrace();
            }
            hideLoadingOverlay();
            // Opens screen "1", the home tabs, with its initial bundle.
            initScreen(getInitBundle("1"));
            YumistCart.updateDisplay();
            // Reached only after a successful menu load, so a failed load never fetches the
            // feedback dialog.
            loadQuickFeedback();
        } catch (Exception e) {
            MyApplication.logMessage("HomeSlidingTab::onHomeMenuResponse() couldn't show the menu");
            e.printStackTrace();
            showRetryView(MyApplication.genericErrorTitle, MyApplication.tryLaterMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoadingOverlay();
                    loadHomeMenu();
                }
            });
        }
    }

    /**
     * Fetches the promo / quick-feedback dialog unless one was shown since the app started.
     */
    protected void loadQuickFeedback() {
        if (DialogGraphic.isShown()) {
            return;
        }
        Locality locality = app.selectedLocality;
        // Without a selected locality both the locality id and the zone id go as null.
        new RequestGetQuickFeedback(locality != null ? locality.id : null, locality != null ? locality.zoneId : null, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                onQuickFeedbackResponse(response);
            }
        }).execute();
    }

    protected void onQuickFeedbackResponse(JSONObject response) {
        // A dialog is built only when the reply succeeded and carries a "data" object.
        if (response != null && response.optBoolean("success", false) && response.optJSONObject("data") != null) {
            DialogGraphic dialog = DialogGraphic.fromJSON(this, response.optJSONObject("data"));
            // An image already in the cache shows the dialog from fromJSON; showing it again would count it twice.
            if (dialog != null && !dialog.isShowing()) {
                dialog.showIfPossible();
            }
        }
    }

    /**
     * A picked suggestion becomes the app's locality and the menu is loaded for it.
     */
    protected void onLocalityPicked(String selectedItem) {
        // The index found among the names is used on getLocalities below, so both lists must keep
        // the same order.
        int index = Splash.indexOfIgnoreCase(LocalityTypeIn.getLocalityNames(), selectedItem);
        MyApplication.logMessage("HomeSlidingTab::onLocalityPicked(" + selectedItem + ") index = " + index);
        if (index < 0) {
            // "No match found"
            localityField.setText("");
            return;
        }
        Locality locality = LocalityTypeIn.getLocalities().get(index);
        localityField.dismissDropDown();
        // The app's locality is set before loadHomeMenu because that method reads
        // app.selectedLocality to build its request.
        localityField.setSelectedLocalityId(locality.id);
        hideKeyboard(this);
        app.selectLocality(locality);
        locationMessage.setText(app.welcomeMessage);
        loadHomeMenu();
    }

    @Override
    protected String getAnalyticsCategory() {
        return getString(R.string.ga_category_home_screen);
    }

    @Override
    protected String getScreenName() {
        // The screen name for analytics is the activity title.
        return String.valueOf(getTitle());
    }

    @Override
    public String getTrackingName() {
        return getString(R.string.ga_category_home_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the value taken from system resources at class load with this activity's own
        // display width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The locality layout must be inflated before the findViewById calls below can find its
        // views.
        inflateExtraContent(R.layout.layout_home_locality);
        locationMessage = (CustomTextView) findViewById(R.id.home_ctv_location_message);
        localityField = (LocalityTypeIn) findViewById(R.id.home_lti_locality);
        localityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked suggestion is passed on as text and matched again by name in
                // onLocalityPicked.
                onLocalityPicked(String.valueOf(parent.getItemAtPosition(position)));
            }
        });
        if (app.selectedLocality != null) {
            // The false argument sets the text without filtering, so restoring the name does not
            // open the suggestion list.
            localityField.setText(app.selectedLocality.displayName, false);
        }

        if (app.checkGps()) {
            locationMessage.setText(app.welcomeMessage);
        } else {
            locationMessage.setText(app.locationDisabledMessage + "\n" + app.manualLocationMessage);
            // The alert is shown only on a fresh start, not when the activity is recreated with
            // saved state.
            if (savedInstanceState == null) {
                new YumistAlertDialog(this).show();
            }
        }

        // The menu is requested on every creation, including recreation after a configuration
        // change.
        loadHomeMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared with the other menu screens, so it is set again whenever home comes back
        currentScreenId = "1";
    }
}
