/*
 * Shows a confirmation dialog with a title, a message, and cancel and confirm buttons, all
 * inflated from a layout on a translucent black window. Callers set the texts and click listeners
 * through the setters. By default, cancel only dismisses the dialog and confirm does nothing.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.R;

public class DialogConfirm extends AlertDialog {

    DrawerActivity activity;
    BoldTextView titleView;
    /**
     * Self reference, used inside the anonymous listener below, where this would mean the
     * listener.
     */
    DialogConfirm dialog = this;
    CustomTextView messageView;
    Button cancelButton;
    Button confirmButton;

    public DialogConfirm(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_dialog_confirm, null);
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        // An alpha of 159 out of 255 makes the black about 62% opaque.
        cd.setAlpha(159);
        getWindow().setBackgroundDrawable(cd);
        // Throws ClassCastException unless the context is a DrawerActivity.
        activity = (DrawerActivity) context;
        titleView = (BoldTextView) linearLayout.findViewById(R.id.dialog_confirm_btv_title);
        messageView = (CustomTextView) linearLayout.findViewById(R.id.dialog_confirm_ctv_message);
        cancelButton = (BorderlessButton) linearLayout.findViewById(R.id.dialog_confirm_bb_cancel_button);
        confirmButton = (Button) linearLayout.findViewById(R.id.dialog_confirm_bb_confirm_button);
        setView(linearLayout);
        // This is the default cancel behaviour. setCancelButton replaces this listener, so a new
        // listener must dismiss the dialog itself if that is wanted.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each setter silently does nothing when its view was not found in the inflated layout.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setText(text);
            cancelButton.setOnClickListener(listener);
        }
    }

    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        if (confirmButton != null) {
            confirmButton.setText(text);
            confirmButton.setOnClickListener(listener);
        }
    }
}
