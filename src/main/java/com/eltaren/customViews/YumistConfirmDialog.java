/*
 * Alert dialog in the AppCompat dialog theme that puts the font from the asset
 * fonts/gotham_light.otf on the standard title and message views and dims its window. The
 * two-string constructor sets the title and message before the dialog is created. onCreate then
 * calls initViews once the alert layout exists. A title or message view that cannot be found is
 * logged and skipped, and the dialog is still shown.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

/**
 * This class is a subclass of android.support.v7.app.AlertDialog
 * with a custom typeface and a translucent black background.
 */
public class YumistConfirmDialog extends android.support.v7.app.AlertDialog {
    TextView titleView, messageView;
    public YumistConfirmDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
    }
    public YumistConfirmDialog(Context context, String titleString, String messageString) {
        super(context, R.style.Theme_AppCompat_Dialog);
        setTitle(titleString);
        setMessage(messageString);
    }


    /**
     * The alert layout is installed by super.onCreate, so its title and message views are found
     * only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    /**
     * Looks up both views in the installed alert layout and sets the font on each one it finds;
     * the window background is set whether or not either view was found.
     */
    public void initViews (Context context) {
        titleView = (TextView) findViewById(R.id.alertTitle);
        messageView = (TextView) findViewById(android.R.id.message);
        if (titleView != null) {
            titleView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/gotham_light.otf"));
        } else {
            MyApplication.logMessage("YumistConfirmDialog::init() title is null. Can't set Typeface");
        }
        if (messageView != null) {
            messageView.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/gotham_light.otf"));
        } else {
            MyApplication.logMessage("YumistConfirmDialog::init() message is null. Can't set Typeface");
        }
        ColorDrawable semiBlack = new ColorDrawable(Color.BLACK);
        // Alpha 159 of 255 makes the black about 62 percent opaque, so the screen behind stays
        // faintly visible.
        semiBlack.setAlpha(159);
        getWindow().setBackgroundDrawable(semiBlack);
    }



}
