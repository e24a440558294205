package com.eltaren.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.eltaren.customViews.DialogConfirm;
import com.eltaren.yumist.MyApplication;

/**
 * Turns notifications on or off. The setting is kept as "is_noti_disabled" in the "prefs" file
 * (the key logout resets) and reported to the listener. The
 * context must be a DrawerActivity, as for every DialogConfirm.
 */
public class NotificationSettingsDialog extends DialogConfirm {

    public interface OnNotificationSettingChangedListener {
        /**
         * Called after the new setting is stored.
         */
        void onNotificationSettingChanged(boolean notificationsDisabled);
    }

    private SharedPreferences prefs;
    private OnNotificationSettingChangedListener listener;

    /**
     * The texts and the confirm button follow the stored setting: when notifications are on the
     * button turns them off, and the other way round. Cancel only closes the dialog.
     */
    public NotificationSettingsDialog(Context context, OnNotificationSettingChangedListener listener) {
        super(context);
        this.listener = listener;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final boolean disabled = prefs.getBoolean("is_noti_disabled", false);

        setTitle("Notifications");
        if (disabled) {
            setMessage("Notifications are off. Turn them on to hear about your orders and offers.");
        } else {
            setMessage("Notifications are on. We'll let you know about your orders and offers.");
        }
        setCancelButton("CANCEL", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setConfirmButton(disabled ? "TURN ON" : "TURN OFF", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNotificationsDisabled(!disabled);
                dismiss();
            }
        });
    }

    private void setNotificationsDisabled(boolean disabled) {
        MyApplication.logMessage("NotificationSettingsDialog::setNotificationsDisabled(" + disabled + ")");
        prefs.edit().putBoolean("is_noti_disabled", disabled).apply();
        if (listener != null) {
            listener.onNotificationSettingChanged(disabled);
        }
    }
}
