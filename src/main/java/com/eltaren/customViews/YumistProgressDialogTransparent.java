/*
 * Follows the same flow as YumistProgressDialog but with a fully transparent window: it inflates
 * layout_yumist_progress_dialog, sets it as the view, makes the dialog non-cancelable and shows
 * Please wait through the overriding setMessage.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.eltaren.yumist.R;

/**
 * Progress dialog with a transparent background and a standard message text.
 */
public class YumistProgressDialogTransparent extends android.support.v7.app.AlertDialog {
    CustomTextView messageView;
    View dialogView;
    Context context;

    public YumistProgressDialogTransparent(Context parentContext) {
        super(parentContext, R.style.Theme_AppCompat_Dialog);
        init(parentContext);
    }

    void init (Context parentContext) {
        context = parentContext;
        try {
            dialogView = View.inflate(context, R.layout.layout_yumist_progress_dialog, null);
            messageView = (CustomTextView) dialogView.findViewById(R.id.progresxdialog_tv_message);
            // Color.TRANSPARENT has zero alpha, so only what the inflated layout draws itself is
            // visible.
            ColorDrawable transparentBackground = new ColorDrawable(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(transparentBackground);
            setView(dialogView);
            setMessage("Please wait");
            setCancelable(false);
        } catch (Exception e) {
            System.out.print("YumistProgressDialog.java exception ");
            e.printStackTrace();
        }
    }

    @Override
    public void setMessage (CharSequence charSequence) {

        // The base setMessage is never called, so text reaches only the layout's CustomTextView,
        // and a null messageView turns the call into a no-op.
        if (null!=messageView) {
            messageView.setText(charSequence);
        }
    }
}
