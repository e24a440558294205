package com.eltaren.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.eltaren.customViews.DialogConfirm;
import com.eltaren.yumist.MyApplication;

/**
 * Asks the user to rate the app on its store page. Once the user has gone to the store the
 * prompt is not shown again ("is_app_rated" in the "prefs" file); LATER only closes it. The
 * context must be a DrawerActivity, as for every DialogConfirm.
 */
public class RatingDialog extends DialogConfirm {

    private Context context;

    public RatingDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sets up the texts and buttons and shows the prompt, unless the app was already rated.
     */
    public void initializeDialog() {
        final SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_app_rated", false)) {
            MyApplication.logMessage("RatingDialog::initializeDialog() already rated, not showing");
            return;
        }

        setTitle("Enjoying your meal?");
        setMessage("Tell us how we're doing with a quick rating on Google Play.");
        setCancelButton("LATER", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setConfirmButton("RATE NOW", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("is_app_rated", true).apply();
                // The same store listing the update dialog redirects to.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.eltaren.yumist")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        show();
    }
}
