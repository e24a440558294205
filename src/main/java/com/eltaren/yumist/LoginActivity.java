/*
 * Runs a phone-number login across fragment scenes: scene 1 asks for the phone, scene 2 serves
 * numbers with no account and scene 3 serves existing users. go() asks the server whether the user
 * exists, and onUserCheckResponse switches scenes, first requesting a temporary password for a new
 * number, which starts a 60-second resend countdown. login() validates and hands off to
 * submitLogin, whose RequestLogin answers in onResponse with this activity as the JsonCallback;
 * success stores the UserSession and finishes with LOGIN_RESULT_SUCCESS. Form views arrive through
 * setters, so they must be set before any handler runs.
 */
package com.eltaren.yumist;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.transition.Scene;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.customViews.BorderlessButton;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.RedButton;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.UserSession;
import com.eltaren.network.RequestCheckExistingUser;
import com.eltaren.network.RequestLogin;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.InputValidator;
import com.eltaren.utilities.JsonCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends DrawerActivity implements JsonCallback {

    Scene initScene, loginScene;
    LoginFragment currentScene;
    /**
     * Set by onUserCheckResponse and read again in onResponse, where false marks the successful
     * login as a registration.
     */
    boolean userExists;
    /**
     * The destination extra from the launching intent, echoed back in every result intent so the
     * caller gets it whether or not login succeeded.
     */
    String postLoginActivity;
    /**
     * Seconds left on the resend countdown. It is set to 60 when a password is requested and
     * rewritten on every tick.
     */
    int resendSeconds;
    CountDownTimer otpTimer;
    private ProgressBar progressBar;
    private RelativeLayout loaderLayout;
    private CustomEditText phoneField, passwordField;
    private RedButton continueButton;
    private BorderlessButton resendButton;
    private CustomTextView countdownText;
    RequestLogin loginRequest;
    View retryView;



    private Intent buildResultIntent() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("post_login_activity", postLoginActivity);
        return resultIntent;
    }

    /**
     * Returns null when the extra is missing. The catch only covers the intent lookup itself
     * failing, logging and still returning null.
     */
    private String getPostLoginActivityFromIntent() {
        String destination = null;
        try {
            destination = this.getIntent().getStringExtra("post_login_activity");
            MyApplication.logMessage("LoginActivity::getDestinationActivityFromIntent() destination = " + destination);
        } catch (Exception e) {
            MyApplication.logMessage("LoginActivity::getDestinationActivityFromIntent() couldn't retrieve destination");
            e.printStackTrace();
        }
        return destination;
    }

    /**
     * Toggles all four controls together so a pending login can't be submitted twice. onResponse
     * turns them back on only for a failed or null login response.
     */
    private void setFormEnabled(boolean enable) {
        phoneField.setEnabled(enable);
        passwordField.setEnabled(enable);
        continueButton.setEnabled(enable);
        resendButton.setEnabled(enable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MyApplication.logMessage("LoginActivity::onCreate()");

        // The cart bar is told about this activity, but its proceed button is hidden and given no
        // listener, so nothing can be checked out from the login screen.
        YumistCart.setActivity(this);
        YumistCart.hideProceedButton(true);
        YumistCart.setProceedButtonListener(null);


        postLoginActivity = getPostLoginActivityFromIntent();
        MyApplication.logMessage("LoginActivity.onCreate postLoginActivityName:" + postLoginActivity);

        currentScene = LoginFragment.newInstance(1);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, currentScene).commit();

        // A result is set up front, so leaving by back or any other path still reports code 1912
        // with the destination. A successful onResponse overwrites it with LOGIN_RESULT_SUCCESS.
        setResult(1912, buildResultIntent());


        // Counts down 60 seconds in 1-second ticks. The cast binds before the division, so 45300
        // ms gives 45300 / 1000 = 45, which feeds both the progress bar and the countdown text.
        // Only onFinish re-enables the resend button and hides the loader that
        // getTemporaryPassword showed.
        otpTimer = new CountDownTimer(60000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                resendSeconds = (int) millisUntilFinished / 1000;
                progressBar.setProgress(resendSeconds);
                countdownText.setText(""+resendSeconds);
            }

            public void onFinish() {
                resendButton.setEnabled(true);
                hideLoader();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        hideProceedFab();
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        MyApplication.logMessage("LoginActivity::onStart()");
        hideProceedFab();
    }

    @Override
    public void  onBackPressed(){
        MyApplication.logMessage("LoginActivity::onBackPressed()");
        try{
            // Scene 1 is the phone entry screen, so back leaves the activity there. From scene 2
            // or 3, back returns to a fresh scene 1 with the reverse slide animation. Any
            // exception, such as currentScene being null, falls back to the normal back behaviour.
            int sceneId = currentScene.getSceneId();
            MyApplication.logMessage("LoginActivity::onBackPressed() sceneId = " +sceneId);
            if(sceneId == 1){
                MyApplication.logMessage("LoginActivity::onBackPressed() current fragment is 'init'. Calling super.");
                super.onBackPressed();
            }else{
                MyApplication.logMessage("LoginActivity::onBackPressed() current fragment is 'login/signup'. Showing init fragment.");
                currentScene = LoginFragment.newInstance(1);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_animation_left_to_right_in,R.animator.fragment_animation_left_to_right_out);
                transaction.replace(R.id.content_frame, currentScene);
                transaction.commit();
            }
        }catch(Exception e){
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void hideProceedFab(){
        MyApplication.logMessage("LoginActivity::hideActivityProceedFab()");
        if(proceedFab != null){
            proceedFab.setVisibility(View.GONE);
        }
    }

    /**
     * Showing is redirected to hiding, so the proceed button never appears on this screen whatever
     * the base class asks for.
     */
    @Override
    public void showProceedFab(){
        MyApplication.logMessage("LoginActivity::showActivityProceedFab()");
        hideProceedFab();
    }

    /**
     * Any phone length other than exactly 10 only shows a hint. On a valid number, continue stays
     * disabled until the existence check answers. The keyboard is hidden on both paths.
     */
    public void go(View view){
        String phone = InputValidator.getText(phoneField, true);
        if(phone != null && phone.length() == 10){
            MyApplication.logMessage("LoginActivity::go() phone = " + phone);
            continueButton.setEnabled(false);
            RequestCheckExistingUser checkUserRequest = new RequestCheckExistingUser(phone, new JsonCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    onUserCheckResponse(response);
                }
            });
            checkUserRequest.execute();
        }else{
            showSnackbarText("Please enter your 10-digit phone number");
        }
        hideKeyboardOnCurrent();
    }

    protected void onUserCheckResponse(JSONObject response) {
        String message = null;
        if (response != null) {
            // Only a successful response carrying a data object moves on, returning early with
            // continue still disabled because the scene is replaced. Every other path falls
            // through to re-enable continue and show a message, preferring the server's own
            // message when success is false.
            if (response.optBoolean("success", false)) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    userExists = data.optBoolean("user_exists", false);
                    int sceneId = userExists ? 3 : 2;
                    // A new number gets its temporary password requested before the signup scene
                    // appears. Passing the resend button means that button is disabled and the
                    // countdown starts.
                    if(!userExists){
                        getTemporaryPassword(getResendButton());
                    }
                    changeScene(sceneId);
                    return;
                } else {
                    message = "Uh-oh! We couldn't complete the request. Please check connectivity and try again.";
                }
            } else {
                message = response.optString("message", "Uh-oh! We couldn't complete the request. Please check connectivity and try again.");
            }
        }else {
            message =  "Uh-oh! We couldn't complete the request. Please check connectivity and try again.";
        }
        hideKeyboard(this);
        continueButton.setEnabled(true);
        showSnackbarText(message);
    }

    // Replaces the current login fragment with the scene of the given id, passing on the entered phone number.
    protected void changeScene(int sceneId) {
        // When isActivityAlive is false the change is only logged, and no transaction is
        // committed.
        if (!isActivityAlive) {
            MyApplication.logMessage("LoginActivity::changeScene(" + sceneId + ") can't change scene, Activity is dead.");
        } else {
            // The phone from the current field is added to the arguments bundle that newInstance
            // created, so the next scene receives it under user_phone.
            currentScene = LoginFragment.newInstance(sceneId);
            Bundle arguments = currentScene.getArguments();
            arguments.putString("user_phone", InputValidator.getText(phoneField, true));
            currentScene.setArguments(arguments);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_animation_right_to_left_in, R.animator.fragment_animation_right_to_left_out);
            transaction.replace(R.id.content_frame, currentScene);
            transaction.commit();
        }
    }

    public void login(View view){
        hideKeyboard(this);
        try {
            // Each failed check throws an Exception carrying its hint, and the second catch shows
            // that message. A NullPointerException from an unset field is caught first and shows
            // the generic hint instead. Passing checks go straight to submitLogin, which catches
            // its own errors.
            String phone = phoneField.getText().toString();
            String password = passwordField.getText().toString();
            String errorMessage = "Please enter your phone and password above";
            if (phone != null && phone.length() == 10) {
                if (password != null && password.length() > 0) {
                    submitLogin();
                } else {
                    errorMessage = "Please enter your password";
                    throw new Exception(errorMessage);
                }
            } else {
                errorMessage = "Please enter your 10-digit phone number";
                throw new Exception(errorMessage);
            }
        }catch(NullPointerException e){
            showSnackbarText("Please enter your phone and password above");
        }
        catch(Exception e){
            String errorMessage = "Something went wrong and we couldn't log you in. Please try again in a while.";
            if(errorMessage != null){
                showSnackbarText(e.getMessage());
            }
        }
    }

    /**
     * The view passed in is disabled and comes back only through the timer's onFinish, and each
     * call restarts the countdown from 60. Validation failures use the same throw-and-catch
     * pattern as login.
     */
    public void getTemporaryPassword(View view){
        try{
            hideKeyboard(this);
            String phone = phoneField.getText().toString();
            String errorMessage = "Something went wrong and we couldn't send the temporary password. Please try again in a while.";
            if(phone != null && phone.length() == 10){
                view.setEnabled(false);
                showLoader();
                resendSeconds = 60;
                otpTimer.start();
                requestVerificationCode();
                trackStringEvent(R.string.ga_action_resend_otp);
            }else{
                errorMessage = "Please enter your 10-digit phone number";
                throw new Exception(errorMessage);
            }
        }catch(NullPointerException e){
            showSnackbarText("Please enter your phone number above");
        }
        catch(Exception e){
            String errorMessage = "Something went wrong and we couldn't send the temporary password. Please try again in a while.";
            if(errorMessage != null){
                showSnackbarText(e.getMessage());
            }
        }
    }

    public void submitLogin() {
        try {
            String phone = phoneField.getText().toString();
            String password = passwordField.getText().toString();

            // This activity is the callback, so the result arrives in onResponse. The form is
            // disabled before execute so a second tap can't send another request.
            loginRequest = new RequestLogin(phone, password, this);
            setFormEnabled(false);
            loginRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {
            MyApplication.logMessage("LoginActivity::run(JSONObject) response received");
            // getJSONObject throws when data or user is missing, which lands in the catch below
            // and shows the generic message.
            if (response.optBoolean("success", false)) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject user = data.getJSONObject("user");

                    // The session is loaded and then persisted before anything is reported, so the
                    // user id read next comes from the freshly loaded session.
                    UserSession.loadFromJson(user);
                    UserSession.saveToPreferences();
                    String userName = UserSession.getUserId();
                    if(userName != null){
                        MyApplication.trackUser(userName, this, R.string.login_screen);
                    }

                    if(!userExists){
                        FacebookEventLogger.logRegistration();
                    }
                    trackStringEvent(R.string.ga_action_login_successful);
                    // Replaces the 1912 result set in onCreate and closes the screen, handing the
                    // destination back through the result intent.
                    setResult(LOGIN_RESULT_SUCCESS, buildResultIntent());
                    finish();
                } catch (Exception e) {
                    showSnackbarText("Uh-oh! Something went wrong and we couldn't log you in. Please try again.");
                    e.printStackTrace();
                }
            } else {
                String message = response.optString("message", "Uh-oh! Something went wrong and we couldn't log you in. Please try again.");
                showSnackbarText(message);
                trackStringEvent(R.string.ga_action_login_failed);
                setFormEnabled(true);
            }
        } else {
            MyApplication.logMessage("LoginActivity::run(JSONObject) response = null");
            showSnackbarText("Uh-oh! Something went wrong and we couldn't log you in. Please try again.");
            setFormEnabled(true);
        }
    }

    /**
     * Sends the phone, the device id and generate_temporary_password=true as a GET through the
     * app's Volley queue. A successful reply goes to onVerificationCodeResponse.
     */
    public void requestVerificationCode() {
        String url = "https://base.foodapp.example/v2/user/send-otp";
        String telephone = phoneField.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_phone", telephone);
        params.put("device_id", MyApplication.fetchDeviceId(this));
        params.put("generate_temporary_password", "true");

        MyApplication.logMessage("LoginActivity::executeVerificationCodeRequest() url = " + url);
        CustomRequest verificationCodeRequest = CustomRequest.newGetRequest(url, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyApplication.logMessage("LoginActivity::executeVerificationCodeRequest() Volley get mobile verification code request Response:" + response.toString());
                        onVerificationCodeResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                MyApplication.logMessage("LoginActivity::executeVerificationCodeRequest() Volley get mobile verification code request error: " + error);
                // Only network and no-connection errors get a retry view. Its click re-checks
                // connectivity, and when a network is present it clears the overlay and issues the
                // request again; while offline the click does nothing. Other errors show a toast,
                // and the cart progress is hidden in both cases.
                if(error instanceof com.android.volley.NetworkError || error instanceof com.android.volley.NoConnectionError){
                    showRetryView(MyApplication.serverUnreachableMessage, MyApplication.retryMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyApplication.updateNetworkState();
                            if(MyApplication.isNetworkAvailable()){
                                hideLoadingOverlay();
                                if(retryView != null && retryView.getVisibility()==View.GONE){
                                    retryView.setVisibility(View.VISIBLE);
                                }
                                requestVerificationCode();
                            }
                        }
                    });
                }else{
                    showToast("Uh-oh! Something went wrong.\nPlease try again in a while. Sorry :(", -3);
                }
                YumistCart.hideProgress();
            }
        });
        MyApplication.getInstance().addToRequestQueue(verificationCodeRequest, "Get mobile verification code request");
    }


    private void onVerificationCodeResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.optBoolean("success", false)) {
                    MyApplication.logMessage("LoginActivity::onVerificationCodeResponseReceived() Temporary password sent");
                    String snackMessage = "Hi! We've sent your new password to your phone. Please use it to log in.";
                    // A server message replaces the default text whenever the response carries
                    // one.
                    snackMessage = response.optString("message", snackMessage);
                    showSnackbar(snackMessage, Snackbar.LENGTH_INDEFINITE);
                } else {
                    String snackMessage = "Uh-oh! Something went wrong and we couldn't send you a password. Please try again in a while.";
                    snackMessage = response.optString("message", snackMessage);
                    showSnackbar(snackMessage, Snackbar.LENGTH_INDEFINITE);
                    MyApplication.logMessage("LoginActivity::onVerificationCodeResponseReceived() Response is either null or the request failed.");
                    // Thrown on purpose after the snackbar so the catch also shows the toast. A
                    // null response shows nothing at all.
                    throw new Exception();
                }
            } catch (Exception e) {
                showToast("Uh-oh! Something went wrong.\nPlease try again in a while. Sorry :(", -3);
                e.printStackTrace();
            }
        }
    }


    public void showLoader(){
        StandardAnimator.flyInIfHidden(loaderLayout, 0);
    }

    public void hideLoader(){
        StandardAnimator.flyOutIfShownGone(loaderLayout, 0);
    }

    public void setPhoneField(CustomEditText phoneField) {
        this.phoneField = phoneField;
    }

    public void setPasswordField(CustomEditText passwordField) {
        this.passwordField = passwordField;
        if(this.passwordField != null) {
            // Done, Go and Send on the keyboard all submit through login(null). Returning false
            // leaves the event unconsumed, so the editor's default action handling still runs.
            this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                        login(null);
                    }
                    return false;
                }
            });
        }
    }

    public void setContinueButton(RedButton continueButton) {
        this.continueButton = continueButton;
    }

    public void setResendButton(BorderlessButton resendButton) {
        this.resendButton = resendButton;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setLoaderLayout(RelativeLayout loaderLayout) {
        this.loaderLayout = loaderLayout;
    }

    public void setCountdownText(CustomTextView countdownText) {
        this.countdownText = countdownText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public CustomEditText getPhoneField() {
        return phoneField;
    }

    public CustomEditText getPasswordField() {
        return passwordField;
    }

    public BorderlessButton getResendButton() {
        return resendButton;
    }
}
