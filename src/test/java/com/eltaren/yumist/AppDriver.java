package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaren.customViews.SoldOutOverlay;
import com.eltaren.customViews.SoldOutOverlayCompact;
import com.eltaren.models.Cart;
import com.eltaren.models.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import org.robolectric.Robolectric;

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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import server.ApiServer;

/** Drives the app as Android and a user would: from its launcher, against the server replacement. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the server replacement on a free loopback port and points the app's server setting at it. */
    public static ApiServer startServer() throws IOException {
        return startServer("stubs/server/data.json");
    }

    /** Starts the server replacement seeded from the given data file. */
    public static ApiServer startServer(String dataFile) throws IOException {
        ApiServer server = ApiServer.start(0, dataFile);
        System.setProperty("yumist.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** An edit of the seed data, for a test that needs the server to hold something else. */
    public interface DataEdit {
        void apply(JSONObject data) throws JSONException;
    }

    /** Starts the server replacement on a copy of data.json changed by the edit. */
    public static ApiServer startServer(DataEdit edit) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        edit.apply(data);
        File copy = File.createTempFile("data-", ".json", new File("target"));
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return startServer(copy.getPath());
    }

    /** Runs the main looper, its clock moving on, until the condition holds (answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches the app from its manifest: the launcher activity, after the Application. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Launches the app with location services on, and has the fused location provider (Google Play services,
     * not here) report an accurate fix at the given place to the splash screen.
     */
    public static Splash launchWithLocationFix(double latitude, double longitude) throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Splash splash = (Splash) launch();
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);
        splash.locationHelper.onLocationChanged(fix);
        return splash;
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Saves what the activity shows as a PNG under target/screenshots (needs the native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Launches the app and picks the locality on the home screen from the server's suggestions; returns home
     * once the menu for it shows.
     */
    public static HomeSlidingTab homeIn(String typed, String locality) throws Exception {
        HomeSlidingTab home = follow(launch(), HomeSlidingTab.class);
        pickSuggestion(home.findViewById(R.id.home_lti_locality), typed, locality);
        ViewPager pager = home.findViewById(R.id.screen_vp_pager);
        waitFor("the menu of " + locality, () -> pager.getAdapter() != null && !findAll(pager, RecyclerView.class).isEmpty());
        return home;
    }

    /** Signs in on the login screen as a user does: phone, CONTINUE, password, LOGIN; returns once it has closed. */
    public static LoginActivity signIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_cet_phone)).setText(phone);
        login.findViewById(R.id.login_rb_login_button).performClick();
        waitFor("the password scene", () -> login.findViewById(R.id.login_cet_password) != null);
        ((EditText) login.findViewById(R.id.login_cet_password)).setText(password);
        login.findViewById(R.id.login_rb_login_button).performClick();
        waitFor("the login", login::isFinishing);
        return login;
    }

    /** Signs in from a fresh login screen (a prerequisite done on an earlier screen). */
    public static void signIn(String phone, String password) {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
    }

    /** Asks the server replacement directly (GET path?query, with the signed-in user's token), to check what it holds. */
    public static JSONObject ask(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yumist.server") + pathAndQuery).openConnection();
        if (UserSession.getToken() != null) {
            c.setRequestProperty("token", UserSession.getToken());
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Opens the drawer row with the given title, as a user taps it. */
    public static void tapDrawerRow(DrawerActivity activity, String title) {
        ListView list = activity.findViewById(R.id.drawer_lv_items);
        int position = shadowOf(list).findIndexOfItemContainingText(title);
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app keeps its cart, menu and session in static fields, which a new process starts without; tests share
     * one process, so each test that needs them empty starts with this.
     */
    public static void newProcess() {
        Cart.getCartMap().clear();
        Cart.totalCount = 0;
        Cart.couponCode = "";
        Cart.currentAddress = null;
        Cart.slotsEnabled = true;
        Cart.setSelectedSlot(null);
        Cart.clearSelectedVendorGroupId();
        UserSession.setToken(null);
        ReflectionHelpers.setStaticField(TabbedScreenActivity.class, "screenBundles", null);
    }

    /** Every view of the given type under root, in drawing order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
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

    /** The shown text view under root (a screen's or dialog's window) with exactly this text, or null. */
    public static View viewWithText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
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

    /** The texts shown under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Types into a suggestion field (such as a locality field) and taps the suggestion with the given text. */
    public static void pickSuggestion(AutoCompleteTextView field, String typed, String suggestion) throws Exception {
        waitFor("the suggestions", () -> field.getAdapter() != null);
        field.requestFocus();
        field.setText(typed);
        field.showDropDown();
        java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView list = ((ListPopupWindow) popup.get(field)).getListView();
        waitFor(suggestion + " among the suggestions", () -> viewWithText(list, suggestion) != null);
        View row = viewWithText(list, suggestion);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list the user sees now (of a menu screen: the list of the tab in front). */
    public static RecyclerView shownList(Activity activity) {
        for (RecyclerView list : findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.isShown() && list.getGlobalVisibleRect(new Rect())) {
                return list;
            }
        }
        throw new AssertionError("no list shown");
    }

    /** Taps the tab with the given title on a menu screen and waits until its page is in front. */
    public static void showTab(Activity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.screen_vp_pager);
        viewWithText(activity.getWindow().getDecorView(), title).performClick();
        // The pager scrolls while it draws, which happens only on a device
        waitFor(title + " in front", () -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /** Scrolls the list until a row of the given type showing the text is on screen, and returns that row. */
    public static <T extends View> T scrollToRow(RecyclerView list, Class<T> type, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (T row : findAll(list, type)) {
                if (texts(row).contains(text)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing " + text);
    }

    /** Whether a dish row (large or compact) shows its sold-out overlay. */
    public static boolean soldOut(View dishRow) {
        for (View overlay : findAll(dishRow, View.class)) {
            if (overlay instanceof SoldOutOverlay || overlay instanceof SoldOutOverlayCompact) {
                return overlay.getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("not a dish row");
    }
}
