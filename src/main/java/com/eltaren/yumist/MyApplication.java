package com.eltaren.yumist;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.eltaren.models.Dish;
import com.eltaren.models.Locality;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.AnalyticsUtility;
import com.eltaren.utilities.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application subclass holding app-wide static settings, the shared analytics tracker, the request
 * queue and the current location state. The static fields are only filled once onCreate has run.
 */
public class MyApplication extends Application {

  public static int versionCode = -1;
  public static String versionName = "";
  public static String deviceModel = "";
  public static ConnectivityManager connectivityManager;
  public static com.google.android.gms.analytics.g tracker;
  public static String gaTrackingId = "UA-00000000-1";
  public static String gaTrackingIdSecondary = "UA-00000000-2";
  public static Boolean defaultFlag = false;
  public static boolean networkAvailable = true;

  //General error messages
  public static String serverUnreachableMessage = "Can't reach our servers";
  public static String retryMessage = "Please check connection and try again";
  public static String tryLaterMessage = "Please try again in a while.";
  public static String genericErrorTitle = "Uh-oh! Something went wrong";
  public static String couponAppliedMessage = "Coupon applied, Cheers!";

  /**
   * These start as the generic messages. When updateNetworkState finds no connection it overwrites
   * them, and nothing here puts the generic text back once the connection returns.
   */
  public static String errorSubtitle = tryLaterMessage;
  public static String errorTitle = genericErrorTitle;

  private static MyApplication instance;
  private static int connectTimeout = 10000;
  private static int batchSize = 5;
  private static int maxAttempts = 3;
  private static int cacheSize = 20;
  private static int retryCount = 6;
  private static long refreshInterval = 5000;
  private static int launchCount; //Launch counter
  private static String lastScreen = "";
  private static String userId;
  private static String deviceId;
  public com.google.android.gms.analytics.c analytics;
  private static boolean developerMode = false;
  private static boolean analyticsEnabled = true;
  private static boolean deprecated = false;
  public Locality selectedLocality;
  public static Typeface lightTypeface, mediumTypeface;

  public Dish[] dishes = null;
  public Boolean offersLoaded = false;
  public Boolean usingManualLocation = false;

  public Boolean serviceAvailable = true;

  public String welcomeMessage = "Welcome to Foodhaven!";
  public String outOfAreaMessage = "GPS says you may be out of our service area.";
  public String locationDisabledMessage = "Your location services are disabled.";
  public String manualLocationMessage = "Please select your location manually.";
  public int gridColumns = 4;
  public float defaultZoom = 30f;

  public Location fineLocation;
  public Location coarseLocation;

  private boolean localityServed = true;

  public static String getGaTrackingId() {
    return gaTrackingId;
  }

  /**
   * Reads ANDROID_ID, stores it in the static field and returns the stored value, so later
   * getDeviceId calls see the same id.
   */
  public static String fetchDeviceId(Context context) {
    String android_id = Settings.Secure.getString(context.getContentResolver(),
                                                  Settings.Secure.ANDROID_ID);
    MyApplication.setDeviceId(android_id);
    logMessage("MyApplication::getDeviceID() deviceId = " + getDeviceId());
    return getDeviceId();
  }

  public static void setBatchSize(int size) {
    batchSize = size;
  }

  public static void setRefreshInterval(long interval) {
    refreshInterval = interval;
  }

  /**
   * The three ids are string resources resolved through the given context. Custom dimension 1
   * carries UserSession.getUserId(). Needs the tracker from onCreate; if its setup threw, the
   * tracker is null and this call throws.
   */
  public static void sendEventHitWithContext(Context context, int categoryId, int actionId, int labelId) {
    com.google.android.gms.analytics.g tracker = MyApplication.getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + context.getString(categoryId) + ", actionId: " +
            context.getString(actionId) + ", labelId: " + context.getString(labelId));
    tracker.a(new com.google.android.gms.analytics.d.a_2().a(1, UserSession.getUserId())
                    .a(context.getString(categoryId))
                    .b(context.getString(actionId))
                    .c(context.getString(labelId))
                    .a());
  }


  public static void setLastScreen(String screen) {
    lastScreen = screen;
  }

  public static void logPlaceholder(String s, int i) {

  }

  /**
   * The value passed in is used as the user id. Setting "&uid" on the shared tracker makes every
   * later hit from it carry this id, not just the two hits sent here.
   */
  public static void trackUser(String phoneNumber, Context context, int categoryId) {
    com.google.android.gms.analytics.g tracker = getTracker();
    String userId = phoneNumber;
    logMessage("Sending track user event hit. userId: " + userId);
    tracker.a("&uid", userId);
    logMessage("MyApplication::trackUser() setting custom dimension  = " + userId);
    tracker.a(new com.google.android.gms.analytics.d.a_2()
                             .a(context.getString(categoryId))
                             .b("User Sign In")
                             .a()
    );

    tracker.a(new com.google.android.gms.analytics.d.d_2()
                             .a(1, userId)
                             .a()
    );
  }


  public static void sendEventHit(String categoryId, String actionId, String labelId) {
    com.google.android.gms.analytics.g tracker = MyApplication.getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + categoryId + ", actionId: " +
            actionId + ", labelId: " + labelId);
    tracker.a(new com.google.android.gms.analytics.d.a_2().a(1, UserSession.getUserId())
                              .a(categoryId)
                              .b(actionId)
                              .c(labelId)
                              .a());
  }


  public static void setNetworkAvailable(boolean networkAvailable) {
    MyApplication.networkAvailable = networkAvailable;
  }

  public static int getBatchSize() {
    return batchSize;
  }

  public static void setMaxAttempts(int attempts) {
    maxAttempts = attempts;
  }

  public static void initImageLoader(Context context) {
    e_2 config = new e_2.a_2(context)
                             .a(3)
                  .a()
                             .a(new com.c.a.a.a.b.c())
                             .a(com.c.a.b.a.g.LIFO)
                .b();
    // Must run before any image loading; onCreate calls it once at startup.
    d_2.a().a(config);
  }

  /**
   * The body is empty, so nothing is logged. Callers still build their argument strings, so calls
   * such as toString() inside a log message still run and can still throw.
   */
  public static void logMessage(String message) {
  }

  public static void setDeprecated(boolean flag) {
    logMessage("MyApplication::setDeprecated(" + flag + ")");
    deprecated = flag;
  }

  public static int getMaxAttempts() {
    return maxAttempts;
  }

  public static void setCacheSize(int size) {
    cacheSize = size;
  }

  /**
   * The same id is also stored as the session token, so the two always change together.
   */
  public static void setUserId(String id) {
    UserSession.setToken(id);
    userId = id;
  }

  public static void setDeveloperMode(boolean developerMode) {
    MyApplication.developerMode = developerMode;
  }

  public static int getCacheSize() {
    return cacheSize;
  }

  public static void setDeviceId(String deviceId) {
    MyApplication.deviceId = deviceId;
  }

  public static void setRetryCount(int retries) {
    retryCount = retries;
  }

  public static int getRetryCount() {
    return retryCount;
  }

  public static void setConnectTimeout(int cTimeout) {
    connectTimeout = cTimeout;
  }

  public static long getRefreshInterval() {
    return refreshInterval;
  }

  /**
   * Refreshes the state before reading it. This needs connectivityManager, which onCreate sets.
   */
  public static boolean isNetworkAvailable() {
    updateNetworkState();
    return networkAvailable;
  }

  public static boolean isDeprecated() {
    return deprecated;
  }

  /**
   * Returns null until onCreate has assigned the instance.
   */
  public static synchronized MyApplication getInstance() {
    return instance;
  }

  public static int getLaunchCount() {
    return launchCount;
  }

  public static void updateNetworkState() {
    // A null NetworkInfo means there is no active network, and it is treated the same as being
    // disconnected.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    if (networkInfo != null && networkInfo.isConnected()) {
      // We ARE connected.
      setNetworkAvailable(true);
    } else {
      //We ARE NOT connected
      setNetworkAvailable(false);
      errorTitle = "Internet connection not available. ";
      errorSubtitle = "Please check" + " connection";
    }
  }

  public static String getDeviceId() {
    return deviceId;
  }

  public static int getConnectTimeout() {
    return connectTimeout;
  }

  public static Typeface getLightTypeface() {
    return lightTypeface;
  }


  public static com.google.android.gms.analytics.g getTracker() {
    return tracker;
  }

  private void loadFonts() {
    lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/gotham_light.otf");
    mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/gotham_medium.otf");
  }

  public void sendEventHitWithResources(int categoryId, int actionId, int labelId) {
    com.google.android.gms.analytics.g tracker = getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + getString(categoryId) + ", actionId: " +
                       getString(actionId) + ", labelId: " + getString(labelId));
    tracker.a(new com.google.android.gms.analytics.d.a_2()
                      .a(getString(categoryId))
                      .b(getString(actionId))
                      .c(getString(labelId))
                      .a());
  }

  private com.a.a.m requestQueue;

  public <T> void addToRequestQueue(com.a.a.l<T> req, String tag) {

    // TextUtils.isEmpty treats null as empty, so a null or "" tag becomes "Default request".
    req.a(TextUtils.isEmpty(tag) ? "Default request" : (Object) tag);
    getRequestQueue().a(req);
  }

  /**
   * The queue is created on first use and then reused. It is built from the application context so
   * it is tied to the app's lifetime, not to an activity.
   */
  public com.a.a.m getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = com.a.a.a.k.a(getApplicationContext());
    }
    return requestQueue;
  }

  /**
   * A null locality marks the locality as not served. A non-null one replaces coarseLocation,
   * while fineLocation is only filled if nothing has set it yet, so an existing fix is kept. Its
   * location must not be null, because the log message calls toString() on it.
   */
  public void selectLocality(Locality selectedLocality) {
    this.selectedLocality = selectedLocality;

    if(null == selectedLocality){
      logMessage("MyApp.selectLocality The locality passed as argument is null");
      setLocalityServed(false);
    }
    else{
      setLocalityServed(true);
      coarseLocation = selectedLocality.location;

      if(null == fineLocation){
        fineLocation = coarseLocation;
      }

      logMessage("MyApp.selectLocality \n\tselectedLocality = " + selectedLocality.displayName +
                 "\n\tcoarseLocation = " + coarseLocation.toString() + "\n\tfineLocation = " + fineLocation.toString());
    }
  }

  public void setServiceAvailable(Boolean serviceAvailable) {
    this.serviceAvailable = serviceAvailable;
  }

  public void setLocalityServed(boolean localityServed) {
    logMessage("MyApplication::setLocalityServed( " + localityServed + " )");
    this.localityServed = localityServed;
  }

  @Override
  public void onCreate() {
    // Assigned before anything else because updateNetworkState dereferences it.
    connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    super.onCreate();
    b.a.a.a.c.a(this, new com.b.a.a_2());

    updateNetworkState();
    versionCode = getVersionCode();
    versionName = getVersionName();
    deviceModel = getDeviceModel();
    // Capitalizes only the first character, e.g. "samsung SM-G900F" becomes "Samsung SM-G900F".
    // The string is never empty because of the joining space.
    deviceModel = deviceModel.substring(0, 1).toUpperCase(Locale.US) +
            deviceModel.substring(1);
    // getInstance returns null until this line runs.
    instance = this;
    setDeveloperMode(false);
    initImageLoader(getApplicationContext());
    logPlaceholder("in myapplication", 1);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    String todaysDate = dateFormat.format(date);

    logMessage("MyApplication::onCreate() Free memory = " + Runtime.getRuntime().freeMemory() / 1024 + " KB");
    logMessage("MyApplication::onCreate() Max  memory = " + Runtime.getRuntime().maxMemory() / 1024 + " KB");

    AnalyticsUtility.init(MyApplication.this);

    // If any step throws, analytics or tracker can stay null, and every later event call will then
    // throw.
    try {
      analytics =  com.google.android.gms.analytics.c.a(this);
      analytics.a(1800);
      tracker = analytics.a(getGaTrackingId());
      tracker.a(false);
      tracker.c(true);
      tracker.b(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only verified users with a stored phone number are tracked. The phone is also persisted
    // under "user_phone".
    if (UserSession.isUserVerified() && UserSession.getUserPhone() != null) {
      PreferenceStore.save(getApplicationContext(), "user_phone", UserSession.getUserPhone());
      trackUser(UserSession.getUserId(), this, R.string.ga_category_home_screen);
    }
    com.facebook.i.a(getApplicationContext());
    FacebookEventLogger.init();
    com.facebook.a.a_2.a(this);
    loadFonts();
  }

  /**
   * Returns -1 when the package lookup fails.
   */
  public int getVersionCode() {
    int versionCode = -1;
    try {
      versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }
    logMessage("MyApplication.java getVersionCode() vcode = " + versionCode);
    return versionCode;
  }

  /**
   * Returns "" when the package lookup fails.
   */
  public String getVersionName() {
    String versionName = "";
    try {
      versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException ex) {
      ex.printStackTrace();
    }
    return versionName;
  }

  public String getDeviceModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  /**
   * Side effect: serviceAvailable is set to the GPS state.
   */
  public boolean checkGps() {
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    logMessage("MyApplication.java checkGPS() gpsEnabled = " + gpsEnabled);
    setServiceAvailable(gpsEnabled);
    return gpsEnabled;
  }

  /**
   * Clears only the locality. isLocalityServed derives its answer from this field, so it will
   * report false afterwards.
   */
  public void resetSelectedLocality(){
    selectedLocality = null;
    logMessage("MyApplicayion:;resetSelectedLocality() selectedLocality reset to null");
  }

  /**
   * After this, the next selectLocality call will also copy its location into fineLocation.
   */
  public void resetLocations(){
    selectedLocality = null;
    fineLocation = null;
    coarseLocation = null;
    logMessage("#location MyApplication::resetLocations; fineLocation = " + (null == fineLocation? "null" : "not null") + " coarseLocation = " + (null == coarseLocation? "null" : "not null"));
  }

  public boolean isLocalityServed() {
    // Recomputed from selectedLocality on every call, so any value stored through
    // setLocalityServed is overridden here.
    localityServed = selectedLocality != null;
    return localityServed;
  }

  public Boolean getServiceAvailable() {
    return serviceAvailable;
  }

}
