/*
 * A dialog that asks for an amount to add, checks it locally and sends an AddYumCashRequest with
 * this dialog as the callback. On a successful response onResponse shows the server's message and
 * dismisses three seconds later; on failure it returns to the entry layout with an error. In both
 * cases it then forwards the response to the callback given to the constructor. A static helper
 * builds the payment gateway options for an add-money transaction.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.animation.StandardAnimator;
import com.eltaren.models.UserSession;
import com.eltaren.network.AddYumCashRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.FacebookEventLogger;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.PaymentActivity;
import com.eltaren.yumist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogAddMoney extends android.support.v7.app.AlertDialog  implements JsonCallback {
    BoldTextView messageView;
    CustomTextView temporaryMessageView;
    CustomTextView loaderTextView;
    CustomTextView promoMessageView;
    CustomEditText amountField;
    BoldBorderlessButton saveButton;
    BorderlessButton skipButton;
    TaskButton loaderButton;
    LinearLayout entryLayout;
    LinearLayout loaderLayout;
    DialogAddMoney dialog;
    DrawerActivity hostActivity;
    JsonCallback callback;
    String amount;
    CountDownTimer hideTimer;

    /**
     * Formats 0.0 with two decimals, giving "Amount must be greater than 0.00" with the default
     * locale's decimal separator.
     */
    static final private String minAmountMessage = String.format("Amount must be greater than %.2f", 0.0F);
    /**
     * Shared by all instances: setHintMessage changes it for dialogs built later, and initViews
     * replaces a null or empty value with a fallback.
     */
    protected static String hintMessage = "Enter the amount you want to add to YumCash";

    public DialogAddMoney(Context context, JsonCallback callback) {
        super(context, R.style.Theme_AppCompat_Dialog);

        setCancelable(true);
        initViews(context);
        // Assigned after initViews, which is fine because only the save listener reads it, and
        // only at click time.
        dialog = this;
        this.callback = callback;
    }

    /**
     * The amount must be a whole-number string and is multiplied by 100, so "250" becomes "25000".
     * A value such as "12.50" makes Integer.parseInt throw; that exception becomes the cause of a
     * WrappedCheckedException, which the outer catch rethrows unchanged through sneakyThrow.
     */
    public static JSONObject buildPaymentOptions(String txn_id, String amount) {
        try {
            JSONObject options = new JSONObject();
            try {
                options.put("amount", String.valueOf(Integer.parseInt(amount) * 100));
                options.put("name", "Mealbox");
                options.put("currency", "INR");
                options.put("image", "https://cdn.mealbox.example/pictures/YLogo.png");

                JSONObject theme = new JSONObject();

                theme.put("color", "#CE3529");

                JSONObject prefill = new JSONObject();

                prefill.put("contact", UserSession.getUserPhone());
                prefill.put("email", UserSession.getUserEmail());

                JSONObject notes = new JSONObject();
                notes.put("order_id","0");

                notes.put("yum_txn_id", txn_id);
                notes.put("type", "addMoney");

                options.put("theme", theme);
                options.put("prefill", prefill);
                options.put("notes", notes);
            } catch (Exception e) {
                PaymentActivity.WrappedCheckedException wrapped = new PaymentActivity.WrappedCheckedException();
                wrapped.initCause(e);
                throw wrapped;
            }
            MyApplication.logMessage("DialogAddMoney::getRazorPayOptionsJSON() returning = " + options);
            return options;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void initViews(Context context)
    {
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_add_money_dialog, null);

        Drawable blackDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 159 out of 255 makes the window background about 62% opaque black.
        blackDrawable.setAlpha(159);

        getWindow().setBackgroundDrawable(blackDrawable);

        // The context must be a DrawerActivity; any other context throws ClassCastException here.
        hostActivity = (DrawerActivity) context;

        messageView = (BoldTextView) view.findViewById(R.id.add_money_dialog_btv_message);
        loaderTextView = (CustomTextView) view.findViewById(R.id.add_money_dialog_ctv_loader_text);
        promoMessageView = (CustomTextView) view.findViewById(R.id.add_money_dialog_ctv_promo_message);
        temporaryMessageView = (CustomTextView) view.findViewById(R.id.add_money_dialog_ctv_temporary_message);
        amountField = (CustomEditText) view.findViewById(R.id.add_money_dialog_cet_amount);
        saveButton = (BoldBorderlessButton) view.findViewById(R.id.add_money_dialog_bb_save_button);
        entryLayout = (LinearLayout) view.findViewById(R.id.add_money_dialog_ll_entry);
        loaderLayout = (LinearLayout) view.findViewById(R.id.add_money_dialog_ll_loader);
        skipButton = (BorderlessButton) view.findViewById(R.id.add_money_dialog_bb_skip_button);
        loaderButton = (TaskButton) view.findViewById(R.id.add_money_dialog_tb_loader);

        setView(view);

        if ((hintMessage == null) || (hintMessage.isEmpty()))
            hintMessage = "Enter the amount you want to put in your YumCash";

        promoMessageView.setText(hintMessage);
        loaderButton.setClickable(false);
        loaderButton.setState(1);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty text, then unparsable text, then a value that isn't
                // positive. Only input that passes all three reaches the request.
                if(isEmpty(amountField)) {
                    showTemporaryMessage("Please enter amount");
                } else {
                    amount = amountField.getText().toString();

                    float floatAmount;
                    try {
                        floatAmount = Float.parseFloat(amount);
                    } catch (NumberFormatException e) {
                        // unparsable input is reported like any other non-number
                        floatAmount = Float.NaN;
                    }
                    MyApplication.logMessage("DialogAddMoney::saveButton::onClick() floatAmount = " + floatAmount);

                    // This also catches input that parses to NaN itself, such as the text "NaN".
                    if (Float.isNaN(floatAmount)) {
                        showTemporaryMessage("Please enter a number");
                    } else if (floatAmount <= 0.0F) {
                        showTemporaryMessage(minAmountMessage);
                    } else {

                        FacebookEventLogger.logCheckout(floatAmount, "YUMCASH", "add_money");

                        showLoader();
                        // The raw text, not the parsed float, is sent, so the request carries
                        // exactly what was typed.
                        new AddYumCashRequest(amount, dialog).execute();
                    }
                }

            }
        });

    }

    public static void setHintMessage(String hintMessage) {
        DialogAddMoney.hintMessage = hintMessage;
    }

    /**
     * A failure while reading the text, such as a null view, counts as empty.
     */
    public static boolean isEmpty(TextView textView)
    {
        try{
            String temp = textView.getText().toString();
            if(temp != null && temp.length() > 0)
                return false;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    private void showTemporaryMessage(String message)
    {
        temporaryMessageView.setText(message);
        StandardAnimator.flyInIfHidden(temporaryMessageView, 3);

        // Cancelling the previous timer gives each new message its full three seconds before it
        // fades.
        if (hideTimer != null)
            hideTimer.cancel();

        // The interval equals the total time, so onTick has nothing to do and only onFinish
        // matters.
        hideTimer =new CountDownTimer(3000L,
                3000L)
        {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                FadeAnimator.fadeOutIfShown(temporaryMessageView);
            }
        };

        hideTimer.start();
    }

    private void showLoader()
    {
        loaderLayout.setVisibility(View.VISIBLE);
        entryLayout.setVisibility(View.GONE);
        loaderButton.setState(1);
        // Stops back and outside-touch dismissal while the request is pending; showEntry turns it
        // back on.
        setCancelable(false);
    }

    private void showEntry()
    {
        loaderLayout.setVisibility(View.GONE);
        entryLayout.setVisibility(View.VISIBLE);
        setCancelable(true);
    }

    @Override
    public void onResponse(JSONObject responseJSON)
    {
        String message;

        // The flag is written on every response, successful or not.
        SharedPreferences.Editor editor = this.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("user_learned_yumcash", true);
        editor.apply();

        if (responseJSON.optBoolean("success",false))
        {
            try
            {
                JSONObject jsonData = responseJSON.getJSONObject("data");
                // Puts the entered amount into the data object, so the callback at the end
                // receives the response with it included.
                jsonData.put("amount", amount);

                message = jsonData.getString("message");
            }
            catch (JSONException e)
            {
                message = "Redirecting to payment gateway";

                e.printStackTrace();
            }

            loaderTextView.setText(message);
            // The request is finished, so the user may dismiss before the three-second timer does.
            setCancelable(true);

            new CountDownTimer(3000L, 3000L)
            {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            }.start();

        }
        else
        {
            message = responseJSON.optString("message", "Couldn't add YumCash");

            // The field is not cleared, so the typed amount is still there for another try.
            showEntry();
            showTemporaryMessage(message);

            loaderButton.setState(3);
        }

        // Runs after the dialog's own handling in both branches, with the response possibly
        // carrying the added amount.
        callback.onResponse(responseJSON);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast checks nothing at runtime, so the original throwable is
        // thrown as is. T is inferred as RuntimeException at the call site, which needs no throws
        // clause; the return type only lets callers write throw.
        throw (T) thrown;
    }
}
