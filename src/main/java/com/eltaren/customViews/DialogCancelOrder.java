/*
 * A dialog that asks the user to confirm cancelling an order, takes an optional reason and sends
 * the cancellation. Confirm switches to the loader layout, sends an analytics event carrying the
 * reason and calls RequestCancelOrder with this dialog as the callback. onValue then shows the
 * server's message or a fallback, marks the loader done or failed and dismisses three seconds
 * later whatever the outcome. Two setters let a caller replace a button's text and listener.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltaren.models.Order;
import com.eltaren.network.RequestCancelOrder;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogCancelOrder extends android.support.v7.app.AlertDialog implements ValueCallback<JSONObject> {
    CustomTextView messageView;
    CustomTextView temporaryMessageView;
    CustomTextView loaderTextView;
    CustomEditText reasonField;
    Button confirmButton;
    Button cancelButton;
    TaskButton loaderButton;
    LinearLayout entryLayout;
    LinearLayout loaderLayout;
    DialogCancelOrder dialog;
    DrawerActivity host;
    Order order;

    public DialogCancelOrder(Context context, Order order) {
        super(context, R.style.Theme_AppCompat_Dialog);

        setCancelable(true);

        // order is stored before initViews because initViews reads it to build the confirmation
        // message.
        dialog = this;
        this.order = order;

        initViews(context);
    }

    private void initViews(final Context context) {
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_cancel_order_reason, null);

        Drawable blackDrawable = new ColorDrawable(Color.BLACK);
        blackDrawable.setAlpha(159);

        getWindow().setBackgroundDrawable(blackDrawable);

        // The context must be a DrawerActivity; it supplies the tracking name and the login
        // redirect.
        host = (DrawerActivity) context;

        messageView = (CustomTextView) view.findViewById(R.id.cancel_order_dialog_ctv_message);
        loaderTextView = (CustomTextView) view.findViewById(R.id.cancel_order_dialog_ctv_loader_text);
        temporaryMessageView = (CustomTextView) view.findViewById(R.id.cancel_order_dialog_ctv_temporary_message);
        entryLayout = (LinearLayout) view.findViewById(R.id.cancel_order_dialog_ll_entry);
        loaderLayout = (LinearLayout) view.findViewById(R.id.cancel_order_dialog_ll_loader);
        cancelButton = (BorderlessButton) view.findViewById(R.id.cancel_order_dialog_bb_cancel_button);
        confirmButton = (Button) view.findViewById(R.id.cancel_order_dialog_bb_confirm_button);
        loaderButton = (TaskButton) view.findViewById(R.id.cancel_order_dialog_tb_loader);
        reasonField = (CustomEditText) view.findViewById(R.id.cancel_order_dialog_cet_reason);

        setView(view);

        // With a null order the message view keeps the text from the layout.
        if (order != null) {
            String message = getContext().getResources().getString(R.string.dialog_cancel_order_text_confirm) + order.orderId;
            messageView.setText(message);
        }

        loaderButton.setClickable(false);
        loaderButton.setState(1);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.sendEventHit(host.getTrackingName(),
                        host.getString(R.string.ga_action_order_status_dismiss_cancel_dialog), null);
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoader();

                // The reason is formatted into the action string resource, so an empty field sends
                // "Reason unknown".
                MyApplication.sendEventHit(host.getTrackingName(),
                        host.getString(R.string.ga_action_order_status_submit_cancel_dialog, getReason()), null);

                // dialog holds this dialog, because inside the anonymous listener this refers to
                // the listener.
                new RequestCancelOrder(context, dialog).cancel(order);
            }
        });
    }

    private void showLoader()
    {
        loaderLayout.setVisibility(View.VISIBLE);
        entryLayout.setVisibility(View.GONE);
        // Back and outside dismissal stay off from here on, since the dialog closes itself after
        // the response.
        setCancelable(false);
    }

    /**
     * Replaces the confirm listener entirely, so the caller's listener runs instead of the loader
     * and the cancel request.
     */
    public void setConfirmButton(String confirmButton, View.OnClickListener listener) {
        if (this.confirmButton != null) {
            this.confirmButton.setText(confirmButton);
            this.confirmButton.setOnClickListener(listener);
        }
    }

    @Override
    public void onValue(JSONObject responseJSON) {
        String message;


        if (responseJSON.optBoolean("success",false)) {
            try {
                message = responseJSON.getJSONObject("data").getString("message");
            } catch (JSONException e) {
                message = "Order cancelled. Can't wait to serve you again :)";

                e.printStackTrace();
            }

            loaderButton.setState(2);
        } else {
            // The default message stays unless data.message exists. The token check comes first,
            // so it still runs when data is missing.
            message = "Uh-oh! The order couldn't be cancelled. Please try again in a bit.";

            try {
                // A missing token_valid counts as valid; only an explicit false sends the user to
                // login.
                if (!responseJSON.optBoolean("token_valid", true)) {
                    DrawerActivity.showToast("Your token has expired. Please login again to continue :)", -3);
                    host.showLoginBeforeActivity(host);
                }

                JSONObject jsonData = responseJSON.getJSONObject("data");
                message = jsonData.optString("message", "Uh-oh! The order couldn't be cancelled. Please try again in a bit.");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            loaderButton.setState(3);
        }

        loaderTextView.setText(message);

        // Success and failure both close the dialog after three seconds, so there is no retry from
        // inside it.
        new CountDownTimer(3000L, 3000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    /**
     * Falls back to "Reason unknown" when the field is null or empty; text made only of spaces is
     * returned as typed.
     */
    public String getReason() {
        MyApplication.logMessage("DialogCancelOrder::getReason()");

        String reason = "Reason unknown";

        if (reasonField != null) {
            MyApplication.logMessage("DialogCancelOrder::getReason() reasonField isn't null, getting reason");

            Editable text = reasonField.getText();

            if (text != null && text.length() > 0) {
                reason = text.toString();
            } else
                MyApplication.logMessage("DialogCancelOrder::getReason() text in reasonField is null/empty, using default reason");
        } else
            MyApplication.logMessage("DialogCancelOrder::getReason() reasonField is null/empty, using default reason");

        return reason;
    }

    /**
     * Works like setConfirmButton for the cancel button, replacing its track-and-dismiss listener.
     */
    public void setCancelButton(String cancelButton, View.OnClickListener listener) {
        if (this.cancelButton != null) {
            this.cancelButton.setText(cancelButton);
            this.cancelButton.setOnClickListener(listener);
        }
    }
}
