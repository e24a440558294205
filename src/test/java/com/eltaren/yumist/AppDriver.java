package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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

    static {
        // Windows count as shown to the user, as on a device (a suggestion list opens only in a visible window)
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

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

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // In front, its window has the focus (a suggestion list opens only in a focused window)
        return Robolectric.buildActivity(expected, intent).setup().windowFocusChanged(true).get();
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

    /** The shown text view of the activity's window with exactly this text, or null. */
    public static TextView findText(Activity activity, String text) {
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return view;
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
    public static void pickSuggestion(AutoCompleteTextView field, String typed, String name) throws Exception {
        waitFor("the suggestions", () -> field.getAdapter() != null);
        field.requestFocus();
        field.setText(typed);
        waitFor("the suggestion list", field::isPopupShowing);
        java.lang.reflect.Field popupField = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popupField.setAccessible(true);
        ListView list = ((ListPopupWindow) popupField.get(field)).getListView();
        waitFor("the suggestions to be laid out", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && name.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name + " not among the suggestions " + texts(list));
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
        findText(activity, title).performClick();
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
