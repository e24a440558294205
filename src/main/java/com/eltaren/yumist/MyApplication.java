/*
 * Keeps process-wide state for the app: static settings and messages read by other classes, plus
 * per-instance location and locality selection. onCreate must run first. It captures the
 * ConnectivityManager, version and device info, and sets the singleton that getInstance returns.
 * It also configures the image loader, builds the Google Analytics tracker that each event helper
 * sends through, starts Crashlytics and the Facebook SDK, and loads the typefaces. Volley requests
 * and network image downloads both have their addresses passed through Urls.toServer. Locality
 * state moves through selectLocality, resetLocations and isLocalityServed.
 */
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.eltaren.models.Dish;
import com.eltaren.models.Locality;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.AnalyticsUtility;
import com.eltaren.utilities.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApplication extends Application {

  /**
   * Stays -1 until onCreate copies in getVersionCode, which itself yields -1 when the package
   * lookup fails.
   */
  public static int versionCode = -1;
  public static String versionName = "";
  public static String deviceModel = "";
  /**
   * Set at the start of onCreate; updateNetworkState and isNetworkAvailable dereference it, so
   * they must not run before then.
   */
  public static ConnectivityManager connectivityManager;
  /**
   * Built in onCreate and stays null if analytics setup throws; every send helper calls send on it
   * directly.
   */
  public static com.google.android.gms.analytics.Tracker tracker;
  public static String gaTrackingId = "UA-00000000-1";
  public static String gaTrackingIdSecondary = "UA-00000000-2";
  public static Boolean defaultFlag = false;
  /**
   * Starts true and is rewritten by each updateNetworkState call, so read it through
   * isNetworkAvailable for a fresh value.
   */
  public static boolean networkAvailable = true;

  //General error messages
  public static String serverUnreachableMessage = "Can't reach our servers";
  public static String retryMessage = "Please check connection and try again";
  public static String tryLaterMessage = "Please try again in a while.";
  public static String genericErrorTitle = "Uh-oh! Something went wrong";
  public static String couponAppliedMessage = "Coupon applied, Cheers!";

  /**
   * These shared error texts default to the generic try-later pair; updateNetworkState overwrites
   * both when no connection is found.
   */
  public static String errorSubtitle = tryLaterMessage;
  public static String errorTitle = genericErrorTitle;

  /**
   * Assigned in onCreate, so getInstance returns null before the Application has been created.
   */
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
  public com.google.android.gms.analytics.GoogleAnalytics analytics;
  private static boolean developerMode = false;
  private static boolean analyticsEnabled = true;
  private static boolean deprecated = false;
  /**
   * Set by selectLocality and cleared by resetSelectedLocality and resetLocations;
   * isLocalityServed derives its answer from whether this is null.
   */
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

  /**
   * In selectLocality, fineLocation falls back to the locality's coarse location when no fine fix
   * exists; resetLocations clears both.
   */
  public Location fineLocation;
  public Location coarseLocation;

  /**
   * Written by setLocalityServed and selectLocality, but isLocalityServed recomputes it from
   * selectedLocality before returning.
   */
  private boolean localityServed = true;

  public static String getGaTrackingId() {
    return gaTrackingId;
  }

  /**
   * Reads ANDROID_ID, stores it in the static field and returns the stored value, so later
   * getAppDeviceId calls see the same id.
   */
  public static String fetchDeviceId(Context context) {
    String android_id = Settings.Secure.getString(context.getContentResolver(),
                                                  Settings.Secure.ANDROID_ID);
    MyApplication.setDeviceId(android_id);
    logMessage("MyApplication::getDeviceID() deviceId = " + getAppDeviceId());
    return getAppDeviceId();
  }

  public static void setBatchSize(int size) {
    batchSize = size;
  }

  public static void setRefreshInterval(long interval) {
    refreshInterval = interval;
  }

  /**
   * Resolves the three string resource ids through the given context and sends one event hit,
   * tagging custom dimension 1 with the session user id; needs the tracker built in onCreate.
   */
  public static void sendEventHitWithContext(Context context, int categoryId, int actionId, int labelId) {
    com.google.android.gms.analytics.Tracker tracker = MyApplication.getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + context.getString(categoryId) + ", actionId: " +
            context.getString(actionId) + ", labelId: " + context.getString(labelId));
    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCustomDimension(1, UserSession.getUserId())
                    .setCategory(context.getString(categoryId))
                    .setAction(context.getString(actionId))
                    .setLabel(context.getString(labelId))
                    .build());
  }


  public static void setLastScreen(String screen) {
    lastScreen = screen;
  }

  public static void logWithLevel(String message, int level) {

  }

  public static void trackUser(String phoneNumber, Context context, int categoryId) {
    com.google.android.gms.analytics.Tracker tracker = getTracker();
    String userId = phoneNumber;
    logMessage("Sending track user event hit. userId: " + userId);
    // Setting &uid on the tracker makes the id part of every later hit from this tracker, not only
    // the two sent here.
    tracker.set("&uid", userId);
    logMessage("MyApplication::trackUser() setting custom dimension  = " + userId);
    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                             .setCategory(context.getString(categoryId))
                             .setAction("User Sign In")
                             .build()
    );

    // The screen view hit carries the same id in custom dimension 1.
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                             .setCustomDimension(1, userId)
                             .build()
    );
  }


  /**
   * Works like sendEventHitWithContext but takes already-resolved strings, so it needs no Context.
   */
  public static void sendEventHit(String categoryId, String actionId, String labelId) {
    com.google.android.gms.analytics.Tracker tracker = MyApplication.getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + categoryId + ", actionId: " +
            actionId + ", labelId: " + labelId);
    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCustomDimension(1, UserSession.getUserId())
                              .setCategory(categoryId)
                              .setAction(actionId)
                              .setLabel(labelId)
                              .build());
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

  /**
   * Must run once before ImageLoader.getInstance() displays anything, and onCreate calls it. LIFO
   * order loads the most recently requested images first. Disk cache files are named by MD5 hash,
   * and only one size per image is kept in memory.
   */
  public static void initImageLoader(Context context) {
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                             .threadPriority(3)
                  .denyCacheImageMultipleSizesInMemory()
                             .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                             .tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO)
                             // image hosts follow the app's server setting too, like the requests (Urls.toServer)
                             .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context) {
                               @Override
                               protected java.io.InputStream getStreamFromNetwork(String imageUri, Object extra) throws java.io.IOException {
                                 return super.getStreamFromNetwork(Urls.toServer(imageUri), extra);
                               }
                             })
                .build();
    ImageLoader.getInstance().init(config);
  }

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
   * Queries the system on each call rather than trusting the cached flag.
   */
  public static boolean isNetworkAvailable() {
    updateNetworkState();
    return networkAvailable;
  }

  public static boolean isDeprecated() {
    return deprecated;
  }

  public static synchronized MyApplication getInstance() {
    return instance;
  }

  public static int getLaunchCount() {
    return launchCount;
  }

  /**
   * A null NetworkInfo means there is no active network; both that case and a network that is
   * present but not connected count as offline.
   */
  public static void updateNetworkState() {
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

    if (networkInfo != null && networkInfo.isConnected()) {
      // We ARE connected.
      setNetworkAvailable(true);
    } else {
      //We ARE NOT connected
      setNetworkAvailable(false);
      // Only the offline branch writes the shared error texts, replacing the generic defaults.
      errorTitle = "Internet connection not available. ";
      errorSubtitle = "Please check" + " connection";
    }
  }

  public static String getAppDeviceId() {
    return deviceId;
  }

  public static int getConnectTimeout() {
    return connectTimeout;
  }

  public static Typeface getLightTypeface() {
    return lightTypeface;
  }


  public static com.google.android.gms.analytics.Tracker getTracker() {
    return tracker;
  }

  private void loadFonts() {
    lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/gotham_light.otf");
    mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/gotham_medium.otf");
  }

  /**
   * Instance variant that resolves ids through the Application's own resources; unlike the static
   * helpers, it attaches no custom dimension 1.
   */
  public void sendEventHitWithResources(int categoryId, int actionId, int labelId) {
    com.google.android.gms.analytics.Tracker tracker = getTracker();
    logMessage("MyApplication::sendEventHit() categoryId: " + getString(categoryId) + ", actionId: " +
                       getString(actionId) + ", labelId: " + getString(labelId));
    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                      .setCategory(getString(categoryId))
                      .setAction(getString(actionId))
                      .setLabel(getString(labelId))
                      .build());
  }

  private com.android.volley.RequestQueue requestQueue;

  /**
   * Null or empty tags become "Default request", so every request carries a tag that the queue's
   * cancelAll can match.
   */
  public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {

    req.setTag(TextUtils.isEmpty(tag) ? "Default request" : (Object) tag);
    getRequestQueue().add(req);
  }

  /**
   * Created on first use and reused afterwards; the HurlStack passes each request URL through
   * Urls.toServer before connecting.
   */
  public com.android.volley.RequestQueue getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext(), new com.android.volley.toolbox.HurlStack(Urls::toServer));
    }
    return requestQueue;
  }

  /**
   * A null argument marks the locality as not served and leaves both locations as they were.
   * Otherwise the locality's location becomes the coarse location, and it seeds fineLocation only
   * if no fine fix exists yet.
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
    // Captured before anything else so the updateNetworkState call below can use it.
    connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    super.onCreate();
    io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

    updateNetworkState();
    versionCode = getVersionCode();
    versionName = getVersionName();
    deviceModel = getDeviceModel();
    // Capitalises the first character, so "samsung SM-G960F" becomes "Samsung SM-G960F". The
    // string always holds at least the joining space, so substring(0, 1) always has a character to
    // take.
    deviceModel = deviceModel.substring(0, 1).toUpperCase(Locale.US) +
            deviceModel.substring(1);
    // getInstance returns this only from here on.
    instance = this;
    setDeveloperMode(false);
    initImageLoader(getApplicationContext());
    logWithLevel("in myapplication", 1);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    String todaysDate = dateFormat.format(date);

    logMessage("MyApplication::onCreate() Free memory = " + Runtime.getRuntime().freeMemory() / 1024 + " KB");
    logMessage("MyApplication::onCreate() Max  memory = " + Runtime.getRuntime().maxMemory() / 1024 + " KB");

    AnalyticsUtility.init(MyApplication.this);

    // Analytics setup is wrapped so that a failure only prints the stack trace; tracker may then
    // stay null.
    try {
      analytics =  com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
      // Analytics hits are batched and dispatched every 1800 seconds, that is, every 30 minutes.
      analytics.setLocalDispatchPeriod(1800);
      tracker = analytics.newTracker(getGaTrackingId());
      tracker.enableExceptionReporting(false);
      tracker.enableAdvertisingIdCollection(true);
      tracker.enableAutoActivityTracking(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only a verified session with a known phone is re-identified to analytics on each start, and
    // the phone is stored under "user_phone".
    if (UserSession.isUserVerified() && UserSession.getUserPhone() != null) {
      PreferenceStore.saveString(getApplicationContext(), "user_phone", UserSession.getUserPhone());
      trackUser(UserSession.getUserId(), this, R.string.ga_category_home_screen);
    }
    // The Facebook SDK is initialised before the logger setup and activateApp calls that use it.
    com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
    FacebookEventLogger.init();
    com.facebook.appevents.AppEventsLogger.activateApp(this);
    // Typefaces stay null until this last step, so getLightTypeface returns null before onCreate
    // finishes.
    loadFonts();
  }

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
   * Reads whether the GPS provider is enabled and copies that into serviceAvailable, so
   * getServiceAvailable reflects the last check.
   */
  public boolean checkGps() {
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    logMessage("MyApplication.java checkGPS() gpsEnabled = " + gpsEnabled);
    setServiceAvailable(gpsEnabled);
    return gpsEnabled;
  }

  /**
   * Clears only the locality and keeps the fine and coarse locations, unlike resetLocations.
   */
  public void resetSelectedLocality(){
    selectedLocality = null;
    logMessage("MyApplicayion:;resetSelectedLocality() selectedLocality reset to null");
  }

  /**
   * Clearing fineLocation lets the next selectLocality seed it from the new coarse location.
   */
  public void resetLocations(){
    selectedLocality = null;
    fineLocation = null;
    coarseLocation = null;
    logMessage("#location MyApplication::resetLocations; fineLocation = " + (null == fineLocation? "null" : "not null") + " coarseLocation = " + (null == coarseLocation? "null" : "not null"));
  }

  /**
   * The answer depends only on whether selectedLocality is non-null, and it replaces whatever
   * setLocalityServed stored.
   */
  public boolean isLocalityServed() {
    localityServed = selectedLocality != null;
    return localityServed;
  }

  public Boolean getServiceAvailable() {
    return serviceAvailable;
  }

}
