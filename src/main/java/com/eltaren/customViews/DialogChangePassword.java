/*
 * A dialog that takes the current password and a new one entered twice, checks them locally and
 * sends a RequestChangePassword with this dialog as the callback. The save listener checks the
 * fields in order and shows the first problem as a temporary message. Only when every check passes
 * does it switch to the loader layout and send the request. onResponse shows the server's message
 * or a fallback, sets the loader to done or failed, redirects to login on an invalid token and
 * always dismisses three seconds later. The static checks catch any exception and return the
 * cautious answer.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.animation.StandardAnimator;
import com.eltaren.network.RequestChangePassword;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangePassword extends android.support.v7.app.AlertDialog implements JsonCallback {
    BoldTextView messageView;
    CustomTextView temporaryMessageView;
    CustomTextView loaderTextView;
    CustomEditText currentPasswordField;
    CustomEditText newPasswordField;
    CustomEditText reenterPasswordField;
    BoldBorderlessButton saveButton;
    BorderlessButton skipButton;
    TaskButton loaderButton;
    LinearLayout entryLayout;
    LinearLayout loaderLayout;
    DrawerActivity host;
    DialogChangePassword dialog;

    public DialogChangePassword(Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);


        setCancelable(true);
        initViews(context);
        // Assigned after initViews, which only reads it later inside the save listener.
        dialog = this;
    }

    private void initViews(Context context) {
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.layout_change_password_dialog, null);

        Drawable blackDrawable = new ColorDrawable(Color.BLACK);
        blackDrawable.setAlpha(159);

        getWindow().setBackgroundDrawable(blackDrawable);

        // The context must be a DrawerActivity; other contexts throw ClassCastException.
        host = (DrawerActivity) context;

        messageView = (BoldTextView) view.findViewById(R.id.change_password_dialog_btv_message);
        loaderTextView = (CustomTextView) view.findViewById(R.id.change_password_dialog_ctv_loader_text);
        temporaryMessageView = (CustomTextView) view.findViewById(R.id.change_password_dialog_ctv_temporary_message);
        currentPasswordField = (CustomEditText) view.findViewById(R.id.change_password_dialog_cet_current_password);
        newPasswordField = (CustomEditText) view.findViewById(R.id.change_password_dialog_cet_new_password);
        reenterPasswordField = (CustomEditText) view.findViewById(R.id.change_password_dialog_cet_reenter_password);
        saveButton = (BoldBorderlessButton) view.findViewById(R.id.change_password_dialog_bb_save_button);
        entryLayout = (LinearLayout) view.findViewById(R.id.change_password_dialog_ll_entry);
        loaderLayout = (LinearLayout) view.findViewById(R.id.change_password_dialog_ll_loader);
        skipButton = (BorderlessButton) view.findViewById(R.id.change_password_dialog_bb_skip_button);
        loaderButton = (TaskButton) view.findViewById(R.id.change_password_dialog_tb_loader);

        setView(view);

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

                // Only the first failure is shown. The order is: current password empty; new
                // password empty or outside 6 to 25 characters (a 5-character "abc12" fails);
                // re-entry empty; mismatch.
                if(isEmpty(currentPasswordField))
                    showTemporaryMessage("Please enter current password");
                else if(isEmpty(newPasswordField) ||
                        !isLengthInRange(newPasswordField,
                                6,
                                25))
                    showTemporaryMessage("Please enter new password (6-25 digits)");
                else if(isEmpty(reenterPasswordField))
                    showTemporaryMessage("Please re-enter new password");
                else if(!passwordsMatch(newPasswordField, reenterPasswordField))
                    showTemporaryMessage("The passwords don't match");
                else
                {
                    // The re-entered password is not sent; it only had to match the new one.
                    String currentPassword = currentPasswordField.getText().toString();
                    String newPassword = newPasswordField.getText().toString();


                    showLoader();

                    new RequestChangePassword(currentPassword, newPassword, dialog).execute();
                }
            }
        });

    }

    /**
     * Each call starts its own three-second timer and cancels none, so an earlier pending timer
     * fades out whatever message is showing when it fires.
     */
    private void showTemporaryMessage(String message)
    {
        temporaryMessageView.setText(message);
        StandardAnimator.flyInIfHidden(temporaryMessageView, 3);

        new CountDownTimer(3000L,
                3000L)
        {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                FadeAnimator.fadeOutIfShown(temporaryMessageView);
            }
        }.start();
    }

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
        //because if some exception occurs, the string can't
        //be said to be not empty for sure
        return true;
    }

    /** Returns true if the length of the text in specified textview is in range,
     * specified by allowed minimum length (minLength) and maximum length (maxLength);
     * -1 disables the respective bound */
    public static boolean isLengthInRange(TextView textView, int minLength, int maxLength)
    {
        // Starts as false, so an exception such as a null view reports the text as out of range.
        boolean isInRange = false;

        try{
            // Example: bounds 6 and 25 accept lengths 6 through 25 and reject 26; bounds 6 and -1
            // accept any length from 6 up.
            int textLength = textView.getText().toString().length();


   //string may be of length greater than allowed min length but less than max length
            isInRange = (minLength == -1 || textLength >= minLength)
                    && (maxLength == -1 || textLength <= maxLength);

        }catch (Exception e){
            e.printStackTrace();
        }

        return isInRange;
    }

    /**
     * Compares exactly: the check is case-sensitive and nothing is trimmed. An exception while
     * reading either field gives false.
     */
    private boolean passwordsMatch(TextView passwordOne, TextView passwordTwo)
    {
        boolean matchResult = false;
        try {
            String passwordOneString = passwordOne.getText().toString();
            String passwordTwoString = passwordTwo.getText().toString();

            matchResult = passwordOneString.equals(passwordTwoString);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return matchResult;
    }

    private void showLoader()
    {
        loaderLayout.setVisibility(View.VISIBLE);
        entryLayout.setVisibility(View.GONE);
        // Dismissal stays off until the dialog closes itself after the response.
        setCancelable(false);
    }

    /**
     * Both outcomes end in the delayed dismiss, so after a failed change the user must reopen the
     * dialog to try again.
     */
    @Override
    public void onResponse(JSONObject responseJSON) {
        String message;


        // success defaults to false, so a response without it is handled as a failure.
        if (responseJSON.optBoolean("success",false)) {
            try {
                message = responseJSON.getJSONObject("data").getString("message");
            } catch (JSONException e) {
                message = "Password changed successfully";

                e.printStackTrace();
            }

            loaderButton.setState(2);
        } else {
            message = "Couldn't change password";

            try {
                // Only an explicit token_valid of false triggers the toast and the login screen;
                // the message lookup below still runs.
                if (!responseJSON.optBoolean("token_valid", true)) {
                    DrawerActivity.showToast("Your token has expired. Please login again to continue :)", -3);
                    host.showLoginBeforeActivity(host);
                }

                JSONObject jsonData = responseJSON.getJSONObject("data");
                message = jsonData.optString("message", "Couldn't change password");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // State 3 is set for every failure, including the invalid-token case.
            loaderButton.setState(3);
        }

        loaderTextView.setText(message);

        // The interval equals the duration, so only onFinish matters.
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
}
