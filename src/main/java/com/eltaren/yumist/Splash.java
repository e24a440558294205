/*
 * Launch screen that sets up app-wide state and then hands over to HomeSlidingTab. onCreate
 * records the display size, resets a once-a-day dialog counter in the "prefs" file and adds
 * SplashFragment. onStart uses network and GPS state to decide whether to start a fused-location
 * client or try to leave at once. Leaving happens only through tryToGoHome, which needs both the
 * splash-timeout and location-loaded flags to be true; both start true and have public setters.
 * onStop disconnects the location client when one was built and connected.
 */
package com.eltaren.yumist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.eltaren.customViews.DialogGraphic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Splash extends android.support.v7.app.AppCompatActivity {

    /**
     * Filled from the default display in onCreate; stays 0 until the first Splash has been
     * created.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Set in onCreate from getApplication(), so static readers see null before then.
     */
    public static MyApplication app;
    /**
     * Today's date as dd-MM-yyyy, written in onCreate and compared with the stored prev_date.
     */
    static String currentDate = null;

    CountDownTimer timeoutTimer;
    /**
     * Stays null unless setupLocationClient gets past both its early returns; onStop relies on
     * that null check.
     */
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    LocationFinder locationHelper;
    SplashFragment fragment;
    ImageView splashImage;
    /**
     * Both flags start true, so tryToGoHome leaves at once unless something has first set one of
     * them to false.
     */
    boolean locationLoaded = true;
    boolean splashTimeoutFinished = true;

    /**
     * Parses both strings as dd-MM-yyyy and returns the sign from Date.compareTo: negative when
     * prevDate is an earlier day, 0 for the same day and positive for a later one. Parsing is
     * needed because day-first strings don't sort by date as text. Any parse failure, including a
     * null argument, is caught and returns 0, which callers treat as the same day.
     */
    public static int compareDates(String prevDate, String currentDate) {
        int val = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = sdf.parse(prevDate);
            Date date2 = sdf.parse(currentDate);
            val = date1.compareTo(date2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Linear search that compares US-locale upper-case forms, so the device locale can't change
     * the match. It returns the first matching index and skips null elements. A null list, a null
     * key or no match gives -1; for example ["Veg", "NONVEG"] with key "nonveg" returns 1.
     */
    public static int indexOfIgnoreCase(ArrayList<String> data, String key) {
        if (data != null && key != null) {
            for (int i = 0; i < data.size(); ++i) {
                String s = data.get(i);
                if (s != null && s.toUpperCase(Locale.US).equals(key.toUpperCase(Locale.US))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Finishing right after starting HomeSlidingTab takes the splash off the back stack, so Back
     * from home doesn't return here.
     */
    private void goHome() {
        startActivity(new Intent(this, HomeSlidingTab.class));
        finish();
        DialogGraphic.setShown(false);
        MyApplication.logMessage("Splash::goHome()");
    }

    /**
     * Keeps a reference to the started timer in timeoutTimer.
     */
    public void startTimer(CountDownTimer timer) {
        timeoutTimer = timer;
        timeoutTimer.start();
    }

    public void setSplashTimeoutFinished(boolean splashTimeoutFinished) {
        this.splashTimeoutFinished = splashTimeoutFinished;
    }

    public void setLocationLoaded(boolean locationLoaded) {
        this.locationLoaded = locationLoaded;
    }

    public boolean isSplashTimeoutFinished() {
        return splashTimeoutFinished;
    }

    public boolean isLocationLoaded() {
        return locationLoaded;
    }

    /**
     * Both flags must be true; otherwise it only logs. Whoever later flips a flag has to call this
     * again for navigation to happen.
     */
    public void tryToGoHome() {
        MyApplication.logMessage("Splash::tryToGoHome() isLocationLoaded = " + isLocationLoaded());
        MyApplication.logMessage("Splash::tryToGoHome() isSplashTimeoutFinished = " + isSplashTimeoutFinished());
        if (isSplashTimeoutFinished() && isLocationLoaded()) {
            goHome();
        } else {
            MyApplication.logMessage("Splash::tryToGoHome() one of the flags is 'false'. Can't go home.");
        }
    }

    /**
     * Neither early return calls tryToGoHome.
     */
    public void setupLocationClient() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            MyApplication.logMessage("Splash.java setupLocationClient() LocationManager is null");
            return;
        }
        if (!locationManager.isProviderEnabled("gps")) {
            MyApplication.logMessage("Splash.java setupLocationClient() provider not enabled");
            return;
        }
        // Replaces the LocationFinder made in onStart; this new instance is the one registered as
        // callbacks and later passed to removeLocationUpdates.
        locationHelper = new LocationFinder(this);
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addConnectionCallbacks(locationHelper)
                .addOnConnectionFailedListener(locationHelper)
                .build();
        // The helper gets the client and its accuracy threshold, taken from app.defaultZoom,
        // before connect(), so both are in place ahead of any connection callback.
        locationHelper.start(apiClient);
        locationHelper.setAccuracyThreshold(app.defaultZoom);
        apiClient.connect();
    }

    /**
     * One-time migration guarded by is_2_3_first_run, which reads true when absent. On that first
     * run user_verified is forced to false and the guard is stored as false, so later calls change
     * nothing. commit() writes synchronously, so the log lines after it read back the stored
     * values.
     */
    public void clearPrefsOnFirst23Run() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        if (sharedPreferences.getBoolean("is_2_3_first_run", true)) {
            prefsEditor.putBoolean("user_verified", false);
            prefsEditor.putBoolean("is_2_3_first_run", false);
            prefsEditor.commit();
        }
        MyApplication.logMessage("Splash::clearPrefsOnFirst23Run() cleared preferences is_2_3_first_run : " + sharedPreferences.getBoolean("is_2_3_first_run", true));
        MyApplication.logMessage("Splash::clearPrefsOnFirst23Run() cleared preferences user_verified : " + sharedPreferences.getBoolean("user_verified", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics starts before the rest of the setup, so crashes during setup are reported.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        setContentView(R.layout.activity_splash);
        MyApplication.logMessage("Splash::onCreate() after setContentView");
        app = (MyApplication) getApplication();
        app.resetSelectedLocality();
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        // Created only on the branches that write.
        SharedPreferences.Editor editor = null;
        // Defaults to an empty string, so the very first launch takes the else branch and only
        // stores today's date.
        String prevDate = sharedPreferences.getString("prev_date", "");
        currentDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Reset the dialog counter once the stored date lies before today
        if (prevDate != null && prevDate.length() > 0) {
            MyApplication.logMessage("Splash::onStop() Prev date = " + prevDate + " current date = " + currentDate);
            int res = compareDates(prevDate, currentDate);
            MyApplication.logMessage("Splash::onStop() date res is = " + res);
            // A stored date earlier than today resets dialog_shown_val to 0 and stores today, so the
            // reset comes once a day. An unparsable date compares as 0 and leaves the counter alone.
            if (res < 0) {
                editor = sharedPreferences.edit();
                editor.putInt("dialog_shown_val", 0);
                editor.putString("prev_date", currentDate);
                editor.commit();
            }
        } else {
            MyApplication.logMessage("Splash::onStop() In Date else currentDate = " + currentDate);
            editor = sharedPreferences.edit();
            editor.putString("prev_date", currentDate);
            editor.commit();
        }
        // Clears any dish data held on the application object from an earlier session.
        app.dishes = null;
        setTheme(R.style.AppTheme);
        // On recreation the fragment manager restores SplashFragment itself; adding it again would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            fragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        MyApplication.updateNetworkState();
        // A LocationFinder is created on every start, even when no location client gets set up.
        locationHelper = new LocationFinder(this);
        clearPrefsOnFirst23Run();
        // Without network, or with GPS off, no location work starts and the activity tries to
        // leave immediately.
        if (MyApplication.isNetworkAvailable()) {
            if (app.checkGps()) {
                setupLocationClient();
            } else {
                MyApplication.logMessage("Splash:GPS disabled");
                tryToGoHome();
            }
        } else {
            tryToGoHome();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.logMessage("Splash::onStop()\n\t((MyApplication)getApplication()).cartLimit = " + ((MyApplication) getApplication()).gridColumns + "\n\tmApplication.cartLimit = " + app.gridColumns);
        ((MyApplication) getApplication()).gridColumns = app.gridColumns;
        // Location cleanup happens only if setupLocationClient built a client. The early returns
        // there leave apiClient null.
        if (apiClient != null && apiClient.isConnected()) {
            // Updates are removed before disconnecting, because removeLocationUpdates needs a
            // connected client.
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationHelper);
            apiClient.disconnect();
        }
    }

}
