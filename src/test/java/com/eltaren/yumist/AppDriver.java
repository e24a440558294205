package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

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
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.models.UserSession;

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

    /** Taps the given row of the home screen's drawer (rows as DrawerActivity lists them) and starts the screen it opens. */
    public static <T extends Activity> T openFromDrawer(int row, Class<T> expected) {
        HomeSlidingTab home = Robolectric.buildActivity(HomeSlidingTab.class).setup().get();
        ListView drawer = home.findViewById(R.id.drawer_lv_items);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        return follow(home, expected);
    }

    /** Types into the home screen's locality field and taps the first suggestion (the menu for it follows). */
    public static HomeSlidingTab pickLocality(HomeSlidingTab home, String typed) {
        LocalityTypeIn field = home.findViewById(R.id.home_lti_locality);
        waitFor("the localities", () -> field.getAdapter() != null && field.getAdapter().getCount() > 1);
        field.setText(typed);
        waitFor("the suggestions", () -> field.getAdapter().getCount() == 1);
        ListView suggestions = new ListView(home); // the drop-down's list (it doesn't pop up here), tapped on its first row
        suggestions.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        return home;
    }
}
