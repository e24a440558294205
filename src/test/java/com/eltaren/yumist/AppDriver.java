/*
 * Test helpers that run the real app under Robolectric against a local server replacement, in the
 * way Android and a user would. Tests start the server with startServer, which first resets the
 * app's static state. They then launch screens, follow the intents those screens start, and tap
 * views found by their text. Screens are driven through the ActivityControllers kept in
 * controllers. Replies come back on other threads, so nearly every step ends in waitFor. waitFor
 * keeps running the main looper until the awaited reply has been handled.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.eltaren.customViews.SoldOutOverlay;
import com.eltaren.customViews.SoldOutOverlayCompact;
import com.eltaren.models.Cart;
import com.eltaren.models.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.eltaren.customViews.DialogGraphic;
import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.models.Address;
import com.eltaren.models.DeliverySlot;
import com.eltaren.models.Locality;
import com.eltaren.models.MenuData;
import com.eltaren.network.RequestAddressRead;
import com.eltaren.network.RequestLogin;

import org.json.JSONArray;
import org.json.JSONObject;


import org.json.JSONException;



import server.ApiServer;

/** Drives the app as Android and a user would: from its launcher, against the server replacement. */
public final class AppDriver {

    /** The controller of each screen started here, to move it through its lifecycle as Android would. */
    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private AppDriver() {
    }

    /**
     * Runs create, start, resume and the first layout through setup, then records the controller.
     * returnResult and backTo can only move screens that were opened through this method.
     */
    private static <T extends Activity> T started(ActivityController<T> controller) {
        // setup brings the activity to resumed, so its views are inflated and onResume has already
        // run when it is returned.
        T activity = controller.setup().get();
        // The map is weak on the activity, so screens the test no longer holds can be collected
        // together with their controllers.
        controllers.put(activity, controller);
        return activity;
    }

    /** Starts the server replacement on a free loopback port and points the app's server setting at it. */
    public static ApiServer startServer() throws IOException {
        // This path is resolved against the working directory of the test run.
        return startServer("stubs/server/data.json");
    }

    /** Starts the server replacement seeded from the given data file. */
    public static ApiServer startServer(String dataFile) throws IOException {
        // Static state is cleared before the server starts, so no cart, menu or token from an
        // earlier test reaches the new server.
        newProcess();
        // Port 0 lets the server take any free port; the port it actually bound is read back just
        // below.
        ApiServer server = ApiServer.start(0, dataFile);
        // The app reads its server address from this system property, so it must be set before any
        // request is built.
        System.setProperty("yumist.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** An edit of the seed data, for a test that needs the server to hold something else. */
    public interface DataEdit {
        void apply(JSONObject data) throws JSONException;
    }

    /** Starts the server replacement on a copy of data.json changed by the edit. */
    public static ApiServer startServer(DataEdit edit) throws IOException, JSONException {
        // The seed is parsed fresh on each call, so an edit changes only this copy and never the
        // shared data file.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.apply(data);
        // The copy goes in the target directory, which must already exist, or createTempFile
        // throws an IOException.
        File copy = File.createTempFile("data-", ".json", new File("target"));
        // The copy is deleted when the JVM exits, not when the server stops.
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(copy.getPath());
    }

    /** Runs the main looper, its clock moving on, until the condition holds (answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The timeout is 20 seconds of real time, independent of how far the looper's clock has
        // moved.
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each turn moves the paused looper's clock on by 100 ms. Delayed posts and animations
            // therefore come due even though little real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives the network threads time to deliver answers into the
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than looping on.
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app from its manifest: the launcher activity, after the Application. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric resolves the launcher intent from the merged manifest, so this returns
        // whatever activity the manifest marks as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the component name, and the unchecked cast holds because a launcher
        // component is an activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return started(Robolectric.buildActivity(launcher, intent));
    }

    /**
     * Launches the app with location services on, and has the fused location provider (Google Play services,
     * not here) report an accurate fix at the given place to the splash screen.
     */
    public static Splash launchWithLocationFix(double latitude, double longitude) throws ClassNotFoundException {
        // The GPS provider is enabled before launch, so the splash screen already sees location
        // services on when it checks during its setup.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The cast assumes the launcher activity is Splash.
        Splash splash = (Splash) launch();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy is in metres, as Location defines it.
        fix.setAccuracy(12);
        // The fix is handed straight to the splash screen's location helper, skipping any real
        // provider.
        splash.locationHelper.onLocationChanged(fix);
        return splash;
    }

    /** The shown dialog of the given type, once it shows (a promo dialog from the server may show over it). */
    public static <T extends Dialog> T shownDialog(Class<T> type) {
        // A one-element array is used because the lambda can only capture an effectively final
        // variable, yet it must report its result.
        Dialog[] found = new Dialog[1];
        waitFor("a " + type.getSimpleName(), () -> {
            // The whole list is scanned without breaking, so when several dialogs match, the last
            // one shown wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // isShowing excludes dialogs of this type that were shown earlier and then
                // dismissed.
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The wait only peeks, so the intent stays queued until it is taken just below.
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent removes it from the queue, so the next follow on the same screen waits
        // for the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // This fails fast with a clear message when the screen started something other than the
        // expected activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so the new screen sees the extras it was given.
        return started(Robolectric.buildActivity(expected, intent));
    }

    /** Saves what the activity shows as a PNG under target/screenshots (needs the native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap throw
        // an IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on first use; the return value is ignored because the
        // directory may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Launches the app and picks the locality on the home screen from the server's suggestions; returns home
     * once the menu for it shows.
     */
    public static HomeSlidingTab homeIn(String typed, String locality) throws Exception {
        // The launcher screen itself starts HomeSlidingTab, so this waits for that start rather
        // than building the home screen directly.
        HomeSlidingTab home = follow(launch(), HomeSlidingTab.class);
        pickSuggestion(home.findViewById(R.id.home_lti_locality), typed, locality);
        ViewPager pager = home.findViewById(R.id.screen_vp_pager);
        // The menu counts as shown once the pager has an adapter and at least one RecyclerView
        // page has been inflated under it.
        waitFor("the menu of " + locality, () -> pager.getAdapter() != null && !findAll(pager, RecyclerView.class).isEmpty());
        return home;
    }

    /** Opens the drawer row with the given title, as a user taps it. */
    public static void tapDrawerRow(DrawerActivity activity, String title) {
        ListView list = activity.findViewById(R.id.drawer_lv_items);
        // Finds the row by the text its item contains. The index is used both as the child
        // position and as the item id.
        int position = shadowOf(list).findIndexOfItemContainingText(title);
        list.performItemClick(list.getChildAt(position), position, position);
        // Handlers posted by the click, such as the start of a new screen, run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app keeps its cart, menu and session in static fields, which a new process starts without; tests share
     * one process, so each test starts with this (startServer calls it).
     */
    public static void newProcess() {
        // Every static field touched here must be reset, or one test's cart, slot, coupon or token
        // leaks into the next test.
        Cart.getCartMap().clear();
        Cart.totalCount = 0;
        Cart.couponCode = "";
        Cart.currentAddress = null;
        Cart.slotsEnabled = true;
        Cart.setSelectedSlot(null);
        Cart.clearSelectedVendorGroupId();
        Cart.paytmPromo = "false";
        MenuData.dishes = null;
        DialogGraphic.setShown(false);
        UserSession.setToken(null);
        // The field is private, so it is reset through reflection.
        ReflectionHelpers.setStaticField(TabbedScreenActivity.class, "screenBundles", null);
    }

    /** Every view of the given type under root, in drawing order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is added before its children, so the list is in pre-order, with children in
        // index order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The text of the snackbar the screen shows last. */
    public static String snackbarText(DrawerActivity activity) {
        // The text view is found by the design support library's own id, so this works for any
        // snackbar the screen creates.
        TextView text = activity.snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * The finished screen's result goes back to the screen that started it for a result, which comes
     * to the front again (it was stopped while covered), as Android does.
     */
    public static void returnResult(Activity finished, Activity caller) {
        // This guards against passing a screen that has not called finish, whose result would not
        // be final yet.
        assertEquals(true, finished.isFinishing());
        // The caller must have been opened through started, follow or launch; other screens have
        // no controller in the map.
        ActivityController<?> controller = controllers.get(caller);
        // The caller is moved to stopped and restarted before the result arrives. This mirrors
        // Android, which delivers onActivityResult after onRestart and before onResume.
        controller.pause().stop().restart();
        // The original intent of the finished screen is used as the request, and its result code
        // and data are read from its shadow.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Resume comes last, so onResume already sees anything the result handler stored.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen below a finished one comes to the front again (it was stopped while covered). */
    public static void backTo(Activity finished, Activity below) {
        assertEquals(true, finished.isFinishing());
        // This follows the same order as returnResult, but delivers no result.
        controllers.get(below).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the server replacement directly (GET path?query, with the session token when given), to see what it holds. */
    public static JSONObject ask(String pathAndQuery, String token) throws Exception {
        // The base address is the one startServer stored in the system property, so this reaches
        // whichever server is running now.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("yumist.server") + pathAndQuery).openConnection();
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        // Error statuses of 400 and above are read from the error stream, so error bodies are
        // parsed as JSON too instead of throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The shown view under root whose text is the given one (a button, a row), or null. */
    public static View viewWithText(View root, String text) {
        // isShown needs the view and all its ancestors to be visible and attached. contentEquals
        // compares the characters, so styled text matches as well.
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth first and returns the first match in pre-order, so an earlier branch
        // wins over a later one.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with the given text in the screen or dialog window under root. */
    public static void tapText(View root, String text) {
        View view = viewWithText(root, text);
        if (view == null) {
            // A missing view is reported with its text, rather than failing later on a null.
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        view.performClick();
        // Runs whatever the click posted, such as the dismissal of a dialog or the start of a
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the login screen as a user with an account does: phone, Continue, password, Login. */
    public static LoginActivity signIn(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.login_cet_phone)).setText(phone);
        // The same button first submits the phone number; the password field appears only in the
        // next scene.
        login.findViewById(R.id.login_rb_login_button).performClick();
        // Waits for that scene and its view to exist before typing, because the password field is
        // part of it.
        waitFor("the login scene", () -> login.currentScene.getSceneId() == 3 && login.currentScene.getView() != null);
        ((TextView) login.findViewById(R.id.login_cet_password)).setText(password);
        login.findViewById(R.id.login_rb_login_button).performClick();
        // The login screen finishes once the server accepts the sign-in, so finishing is taken as
        // success.
        waitFor("the login", login::isFinishing);
        return login;
    }

    /** Home, the drawer's profile row, the login the app asks for there, and back on the profile signed in. */
    public static ProfileSettingsActivity signedInProfile(String phone, String password) throws Exception {
        HomeSlidingTab home = follow(launch(), HomeSlidingTab.class);
        tapDrawerRow(home, "Profile & YumCash");
        ProfileSettingsActivity profile = follow(home, ProfileSettingsActivity.class);
        LoginActivity login = follow(profile, LoginActivity.class);
        signIn(login, phone, password);
        // Delivers the login's result to the profile screen, which was started through follow and
        // so has a controller.
        returnResult(login, profile);
        return profile;
    }

    /** The texts shown under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            // Hidden views and empty texts are skipped, so the list holds only what the user can
            // read.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Types into a suggestion field (such as a locality field) and taps the suggestion with the given text. */
    public static void pickSuggestion(AutoCompleteTextView field, String typed, String suggestion) throws Exception {
        // The field gets its adapter only once the server's list has arrived.
        waitFor("the suggestions", () -> field.getAdapter() != null);
        // The field is focused before typing, so the drop-down filters and shows as it would for a
        // user typing.
        field.requestFocus();
        field.setText(typed);
        field.showDropDown();
        // The drop-down list is private to AutoCompleteTextView, so it is read through reflection
        // on the framework field.
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(field)).getListView();
        // Filtering posts its results later, so the wait lasts until a row with the wanted text
        // has been laid out.
        waitFor(suggestion + " among the suggestions", () -> viewWithText(list, suggestion) != null);
        View row = viewWithText(list, suggestion);
        // The position comes from the row view, because filtering can reorder rows relative to the
        // adapter's full list.
        int position = list.getPositionForView(row);
        // The item id is taken from the list, so the field's item-click handling sees the same
        // values as a real tap.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as LoginActivity does: the app's login request, then the session it keeps. */
    public static void signIn(String phone, String password) {
        JSONObject[] reply = new JSONObject[1];
        // The reply is handed to the callback, and the array carries it out of the lambda.
        new RequestLogin(phone, password, response -> reply[0] = response).execute();
        waitFor("the login reply", () -> reply[0] != null);
        // The reply itself is the failure message, so a refused sign-in shows what the server
        // answered.
        assertTrue(reply[0].toString(), UserSession.loadFromJson(reply[0].optJSONObject("data").optJSONObject("user")));
        // The session is saved to preferences as the login screen does, so screens that read it
        // from there see the signed-in user.
        UserSession.saveToPreferences();
    }


    /**
     * What the steps before the review leave behind, set up through the app's own code: the locality picked
     * from locality/get-all, home with its menu, a signed-in user, the dishes put in with Cart.addToCart, the
     * first open slot of the server's list and the user's first saved address in that locality. The cart
     * starts fresh. Returns home (the cart is bound to it).
     */
    public static HomeSlidingTab readyForReview(String locality, String phone, String password, String... dishIds) {
        // State is reset here even if startServer already did it, so the method is self-contained.
        newProcess();

        boolean[] done = new boolean[1];
        // The app's own locality request and parser fill the list that
        // LocalityTypeIn.getLocalities returns.
        new LocalityTypeIn.RequestGetLocalitySuggestions(null, localities -> {
            LocalityTypeIn.parseLocalitiesJSONArray(localities);
            done[0] = true;
        }).execute();
        waitFor("the localities", () -> done[0]);
        Locality picked = null;
        // No break, so the last locality whose display name starts with the given text is picked.
        for (Locality l : LocalityTypeIn.getLocalities()) if (l.displayName.startsWith(locality)) picked = l;
        ((MyApplication) RuntimeEnvironment.getApplication()).selectLocality(picked);

        // The home screen is built directly, without launch. It is not registered for returnResult
        // or backTo.
        HomeSlidingTab home = Robolectric.buildActivity(HomeSlidingTab.class).setup().get();
        // The menu is ready once the first requested dish can be found; the later dishes are
        // assumed to load with it.
        waitFor("the menu", () -> MenuData.getDish(dishIds[0]) != null);
        signIn(phone, password);
        // Each dish must be accepted by Cart.addToCart, or the test fails and names the dish.
        for (String id : dishIds) assertTrue("added " + id, Cart.addToCart(id));

        // The flag is reused for the slots wait, so it must be cleared first.
        done[0] = false;
        home.loadSlots(() -> done[0] = true);
        waitFor("the slots", () -> done[0]);
        // Only the first slot marked selected is taken, because the null check stops any later one
        // from replacing it.
        for (DeliverySlot slot : MenuData.getCurrentSlots()) if (slot.isSelected() && Cart.getSelectedSlot() == null) Cart.setSelectedSlot(slot);

        JSONObject[] reply = new JSONObject[1];
        new RequestAddressRead(response -> reply[0] = response).execute();
        waitFor("the addresses", () -> reply[0] != null);
        // The saved addresses are under data.address in the reply.
        JSONArray addresses = reply[0].optJSONObject("data").optJSONArray("address");
        // The loop runs backwards, so the earliest matching address is assigned last. For matches
        // at indices 1 and 3, it sets 3 and then 1, and address 1 remains.
        for (int i = addresses.length() - 1; i >= 0; i--) {
            Address a = Address.fromJson(addresses.optJSONObject(i));
            if (a.locality.id.equals(picked.id)) Cart.currentAddress = a;
        }
        return home;
    }

    /** The first view under root (root included, depth first) of the type that matches, or an AssertionError. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        // The root is tested before its children, so the match nearest the top in pre-order is
        // returned.
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                try {
                    // The first child whose subtree holds a match ends the search.
                    return find(((ViewGroup) root).getChildAt(i), type, match);
                } catch (AssertionError notThere) {
                    // look on
                }
            }
        }
        // Each subtree without a match throws this. The loop above catches it and moves on, so
        // only the outermost call's throw reaches the test.
        throw new AssertionError("no such " + type.getSimpleName() + " under " + root);
    }

    /** Whether a shown TextView under root (root included) has exactly this text. */
    public static boolean textShown(View root, String text) {
        // The match is exact and the view must be shown; partial texts do not count.
        return viewWithText(root, text) != null;
    }

    public static boolean textShown(Activity activity, String text) {
        // Searches the whole window, action bar and content included.
        return textShown(activity.getWindow().getDecorView(), text);
    }

    /** ReviewOrderActivity as UserDetailsScreen starts it, once the first coupon/apply answer is shown. */
    public static ReviewOrderActivity openReview(Activity from) {
        // Built directly with a plain intent, without follow, so it is not registered for
        // returnResult or backTo.
        ReviewOrderActivity review = Robolectric.buildActivity(ReviewOrderActivity.class, new Intent(from, ReviewOrderActivity.class)).setup().get();
        reviewed(review);
        return review;
    }

    /** Waits for the review's answer to the coupon/apply request it sent. */
    public static void reviewed(ReviewOrderActivity review) {
        // The loader is hidden once the review has handled the server's answer, which is taken as
        // the sign the review is ready.
        waitFor("the review", () -> review.findViewById(R.id.review_order_rl_loader).getVisibility() == View.GONE);
    }

    /** The review's proceed button: PaymentActivity, once its payment methods and the YumCash balance are shown. */
    public static PaymentActivity proceedToPayment(ReviewOrderActivity review) {
        // Asserted first, because performClick would still fire the button's listener even when
        // the button is hidden.
        assertEquals(View.VISIBLE, review.proceedFab.getVisibility());
        review.proceedFab.performClick();
        PaymentActivity payment = follow(review, PaymentActivity.class);
        waitFor("the payment methods and the balance", () -> {
            ViewGroup tiles = payment.findViewById(R.id.payment_ll_payment_method_container);
            // Both the number of tiles and the balance view in the last tile must be ready, since
            // the balance comes from a separate answer.
            return tiles.getChildCount() == 4 && tiles.getChildAt(3).findViewById(R.id.payment_method_ctv_balance).getVisibility() == View.VISIBLE;
        });
        return payment;
    }

    /** Sets the server's clock to today at this time in its time zone (slots, cut-offs and order states follow it). */
    public static void serverTime(ApiServer server, int hour, int minute) {
        // The date is also taken in this zone, so today means the server's day even when the JVM's
        // default zone is elsewhere.
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        // A fixed clock does not advance, so the server's time stays at this minute until it is
        // set again.
        server.setClock(Clock.fixed(LocalDate.now(zone).atTime(hour, minute).atZone(zone).toInstant(), zone));
    }

    /** Clicks the shown, clickable button (or other TextView) under root that reads exactly this label. */
    public static void click(View root, String label) {
        // Matches only TextViews, which include Button. Unlike tapText, this does not idle the
        // looper afterwards, so posted work waits for the next waitFor or idle.
        find(root, TextView.class, t -> t.isClickable() && t.isShown() && t.getText().toString().equals(label)).performClick();
    }

    public static void click(Activity activity, String label) {
        click(activity.getWindow().getDecorView(), label);
    }
    /** Asks the server replacement directly (GET path?query, with the signed-in user's token), to check what it holds. */
    public static JSONObject ask(String pathAndQuery) throws Exception {
        // With no session, the token is null and the request goes out without the token header.
        return ask(pathAndQuery, UserSession.getToken());
    }

    /** Taps the drawer row with the given title on a new home screen and starts the screen it opens. */
    public static <T extends Activity> T openFromDrawer(String title, Class<T> expected) {
        // Each call builds a fresh home screen, which is not registered for returnResult or
        // backTo.
        HomeSlidingTab home = Robolectric.buildActivity(HomeSlidingTab.class).setup().get();
        tapDrawerRow(home, title);
        return follow(home, expected);
    }

    /** Types into the home screen's locality field and taps the suggestion that starts so (the menu for it follows). */
    public static HomeSlidingTab pickLocality(HomeSlidingTab home, String typed) throws Exception {
        LocalityTypeIn field = home.findViewById(R.id.home_lti_locality);
        // More than one item is required, so the wait goes on past any earlier list with a single
        // item.
        waitFor("the localities", () -> field.getAdapter() != null && field.getAdapter().getCount() > 1);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            // The items are compared by their string form, which is the same text the drop-down
            // rows show.
            String name = String.valueOf(field.getAdapter().getItem(i));
            if (name.startsWith(typed)) {
                // The full name of the first item in adapter order that starts with the typed text
                // is passed, so pickSuggestion taps exactly that row.
                pickSuggestion(field, typed, name);
                return home;
            }
        }
        throw new AssertionError("no locality starts with " + typed);
    }

    /** The list the user sees now (of a menu screen: the list of the tab in front). */
    public static RecyclerView shownList(Activity activity) {
        for (RecyclerView list : findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
            // getGlobalVisibleRect is false for a list clipped entirely out of view, so off-screen
            // pager pages are skipped even though they are laid out.
            if (list.isShown() && list.getGlobalVisibleRect(new Rect())) {
                return list;
            }
        }
        throw new AssertionError("no list shown");
    }

    /** Taps the tab with the given title on a menu screen and waits until its page is in front. */
    public static void showTab(Activity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.screen_vp_pager);
        // The title must be shown. Tapping it makes the pager change pages.
        viewWithText(activity.getWindow().getDecorView(), title).performClick();
        // The pager scrolls while it draws, which happens only on a device
        waitFor(title + " in front", () -> {
            // computeScroll advances the pager's scroller by hand, because no drawing passes drive
            // it here.
            pager.computeScroll();
            // The page is in front when the scroll offset equals its index times the pager width;
            // for page 2 and a width of 1080, that is 2160.
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /** Scrolls the list until a row of the given type showing the text is on screen, and returns that row. */
    public static <T extends View> T scrollToRow(RecyclerView list, Class<T> type, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // The list moves one position at a time and is laid out after each move, so every row
            // is bound at some point.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (T row : findAll(list, type)) {
                // The text must equal a whole shown text of the row, not just part of one.
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing " + text);
    }

    /** Whether a dish row (large or compact) shows its sold-out overlay. */
    public static boolean soldOut(View dishRow) {
        // The first overlay found in pre-order decides the answer; INVISIBLE and GONE both count
        // as not sold out.
        for (View overlay : findAll(dishRow, View.class)) {
            if (overlay instanceof SoldOutOverlay || overlay instanceof SoldOutOverlayCompact) {
                return overlay.getVisibility() == View.VISIBLE;
            }
        }
        // A view with neither overlay is not treated as a dish row, so the test fails here instead
        // of answering false.
        throw new AssertionError("not a dish row");
    }
}
