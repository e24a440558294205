/*
 * Checks the forced-update path. A local API server is started with a minimum app version one
 * above the app's own. Home is opened, a locality is picked, and the test waits for the version
 * dialog. It then checks the dialog's text, that back leaves it showing, and that its single
 * button starts a view intent for the store page while the dialog stays up. The teardown stops the
 * server and clears the static deprecated flag, so later tests in the same JVM start undeprecated.
 */
package com.eltaren.yumist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaren.customViews.DialogGraphic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Job 33: the server finds this app version too old, and home shows the update dialog, which can't be dismissed. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    /**
     * Assigned inside the test rather than in a setup method, because the server's data must be
     * changed before it starts; tearDown expects the test to have set it.
     */
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
        // The deprecated flag is static on the application class, so without this reset it would
        // carry into the next test.
        MyApplication.setDeprecated(false);
    }

    /**
     * Polled by waitFor, so it returns null instead of throwing while no matching dialog is up. It
     * checks the class, whether the dialog is still showing, and the title text.
     */
    private static Dialog deprecatedDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogGraphic && d.isShowing()
                    && "Version deprecated".equals(MyOrdersTest.text(d.getWindow().getDecorView(), R.id.change_password_dialog_btv_title))) return d;
        }
        return null;
    }

    @Test
    public void anOldVersionMustUpdate() throws Exception {
        // versionCode + 1 puts the app exactly one version below the minimum: a versionCode of 10
        // gets min_app_version 11, which the server must treat as too old.
        server = AppDriver.startServer(data -> data.put("min_app_version", MyApplication.versionCode + 1));
        HomeSlidingTab home = AppDriver.pickLocality(Robolectric.buildActivity(HomeSlidingTab.class).setup().get(), "Kora");
        AppDriver.waitFor("the update dialog", () -> deprecatedDialog() != null);
        assertTrue(MyApplication.isDeprecated());
        Dialog dialog = deprecatedDialog();
        assertEquals("Hi! This version has been deprecated. We've got a power-packed version for you on Google Play. Please update :)",
                MyOrdersTest.text(dialog.getWindow().getDecorView(), R.id.graphic_dialog_ctv_text));

        // Back is sent straight to the dialog; if the dialog is still showing afterwards, it
        // cannot be cancelled.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing()); // it can't be dismissed

        ViewGroup buttons = dialog.findViewById(R.id.graphic_dialog_ll_button_parent);
        assertEquals(1, buttons.getChildCount());
        assertEquals("UPDATE", ((TextView) buttons.getChildAt(0)).getText().toString());
        // The click must start the store intent and leave the dialog up, so the user can't get
        // past it by coming back.
        buttons.getChildAt(0).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.eltaren.yumist", store.getDataString());
        assertTrue(dialog.isShowing());
    }
}
