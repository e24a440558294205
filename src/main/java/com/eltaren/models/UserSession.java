/*
 * Keeps the signed-in user's id, name, phone, email and token in static fields shared by the whole
 * process. The fields are filled either from a JSON response (loadFromJson) or from the "prefs"
 * SharedPreferences (restoreFromPreferences), and saveToPreferences writes them back. Verification
 * is derived from the token: any non-empty token counts as verified, and setToken updates the flag
 * as a side effect. logout sends a request, clears the fields and stored preferences only once
 * that request answers, and then runs the caller's Runnable.
 */
package com.eltaren.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltaren.network.RequestLogout;
import com.eltaren.network.RequestUpdateUser;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.utilities.PreferenceStore;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class UserSession {

    private static RequestUpdateUser userLoader;
    private static String  userName;
    private static String  userPhone;
    private static String  userEmail;
    private static String  userId;
    private static String token;
    private static boolean isInitialized = false;
    private static boolean userVerified = false;

    /**
     * Starts a RequestUpdateUser with the caller's callback. The request is kept in a static
     * field, and a second call replaces that reference.
     */
    public static void loadUser(final JsonCallback callback) {
        userLoader = new RequestUpdateUser(callback);
        userLoader.execute();
    }

    public static void setToken(String t) {
        token = t;
        // A null or empty token marks the user unverified; for example, setToken("") leaves
        // userVerified false.
        setVerified(null != t && t.length() > 0);
    }

    public static void setVerified(boolean verify) {
        MyApplication.logMessage("User::setIsUserVerified() = "+verify);
        userVerified = verify;
    }

    public static boolean isUserVerified() {
        // Recomputed from the token on every call, so a value passed to setVerified lasts only
        // until the next check.
        userVerified = null != token && !token.isEmpty();
        MyApplication.logMessage("User::isUserVerified() = "+userVerified);
        return userVerified;
    }


    /**
     * Returns false unless the preferences exist, user_stored is true and the name, phone, email
     * and token keys are all present. user_id is not required and falls back to the text "null".
     * Each check returns before any field changes, and setToken runs only after every key has been
     * found.
     */
    public static boolean restoreFromPreferences(SharedPreferences userPreference) {
        String fetched_id   = null;
        String  fetched_name  = null;
        String  fetched_email  = null;
        String  fetched_phone  = null;

        if (userPreference == null) {
            MyApplication.logMessage("User::initUser(SharedPreferences) preferences object passed as argument is null");
            return false;
        }

        if (!userPreference.getBoolean("user_stored", false)) {
            MyApplication.logMessage("User::initUser(SharedPreferences) user not stored in preferences");
            return false;
        }

        //fetch id
        fetched_id  = userPreference.getString("user_id", "null");
        MyApplication.logMessage("User::initUser(SharedPreferences) id retrieved from preferences = "+fetched_id);

        //fetch name
        if (userPreference.contains("user_name")) {
            fetched_name = userPreference.getString("user_name", null);
        } else {
            MyApplication.logMessage("User::initUser(SharedPreferences) failed to retrieve name from preferences");
            return false;
        }

        //fetch phone
        if (userPreference.contains("user_phone")) {
            fetched_phone = userPreference.getString("user_phone", null);
        } else {
            MyApplication.logMessage("User::initUser(SharedPreferences) failed to retrieve phone from preferences");
            return false;
        }

        //fetch email
        if (userPreference.contains("user_email")) {
            fetched_email = userPreference.getString("user_email", null);
        } else {
            MyApplication.logMessage("User::initUser(SharedPreferences) failed to retrieve email from preferences");
            return false;
        }

        //fetch token
        if (userPreference.contains("user_token")) {
            setToken(userPreference.getString("user_token", null));
        } else {
            MyApplication.logMessage("User::initUser(SharedPreferences) failed to retrieve token from preferences");
            return false;
        }

        return  setUserDetails(fetched_id, fetched_name, fetched_phone, fetched_email);

    }

    /**
     * Always returns true, so restoreFromPreferences succeeds whenever its own checks pass.
     */
    public static boolean setUserDetails(String id, String name, String phone, String email) {
        setUserId(id);
        setUserName(name);
        setUserPhone(phone);
        setUserEmail(email);
        return true;
    }

    /**
     * Requires phone and a nested token object holding a token string; if either is missing, the
     * exception is caught and the method returns false without changing any field, because the
     * setters run only after all reads succeed. Name and email are optional and default to empty,
     * and a missing id becomes the text "null". Example:
     * {"phone":"5","token":{"token":"abc"},"email":"null"} stores an empty email and a verified
     * session.
     */
    public static boolean loadFromJson(JSONObject userObject) {

        try {

            //get id
            String fetched_id;
            String  fetched_name;
            String  fetched_email;
            String  fetched_phone;
            String fetched_token;

            fetched_id  = userObject.optString("id", "null");
            MyApplication.logMessage("User::initUser(JSONObject) id retrieved from JSON = "+fetched_id);

            //get name
            fetched_name = truncateNullString(userObject.optString("name", ""));

            //get phone
            fetched_phone = userObject.getString("phone");

            //get email
            fetched_email = truncateNullString(userObject.optString("email", ""));

            //get token
            fetched_token = userObject.getJSONObject("token").getString("token");

            setUserDetails(fetched_id, fetched_name, fetched_phone, fetched_email);
            setToken(fetched_token);

            return true;

        } catch (Exception ex) {
            MyApplication.logMessage("User::initUser(JSONObject) failed to init. Cause : "+ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    public static String getToken() {
        return token;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static void setUserPhone(String phone) {
        userPhone = phone;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserName() {
        return userName;
    }

    /**
     * Only the exact text "null" is changed, to "". Null input and any other text are returned
     * unchanged.
     */
    public static String truncateNullString(String input) {
        MyApplication.logMessage("User::truncateNullString() input  =  "+input);
        if (null != input && input.equals("null")) {
            input = "";
        }
        MyApplication.logMessage("User::truncateNullString() output =  "+input);
        return  input;
    }

    /**
     * Checks every field rather than stopping at the first failure, so each invalid one is logged.
     * The token is not checked.
     */
    public static boolean isValid() {
        boolean isValid = true;

        if (null == userName || userName.length() <= 0) {
            MyApplication.logMessage("User::isValid() name invalid");
            isValid = false;
        }

        if (null == userEmail || userEmail.length() <= 0) {
            MyApplication.logMessage("User::isValid() email invalid");
            isValid = false;
        }

        if (null == userPhone || userPhone.length() <= 0) {
            MyApplication.logMessage("User::isValid() phone invalid");
            isValid = false;
        }

        if (null == userId|| userId.length() <= 0) {
            MyApplication.logMessage("User::isValid() user-id invalid");
            isValid = false;
        }


        MyApplication.logMessage("User::isValid() returning value '"+isValid+"'");
        return isValid;
    }

    /**
     * Writes all fields plus user_stored=true, so restoreFromPreferences will accept them, and
     * sets user_verified from the token. apply() saves in the background. The phone is also copied
     * through PreferenceStore, but only while a DrawerActivity instance exists.
     */
    public static void saveToPreferences() {
        try {
            // The "prefs" file name must match the one logout clears.
            SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor userPreference = preferences.edit();
            userPreference.putString("user_name", userName);
            userPreference.putString("user_email", userEmail);
            userPreference.putString("user_phone", userPhone);
            userPreference.putString("user_id", userId);
            userPreference.putString("user_token", token);
            userPreference.putBoolean("user_stored", true);
            userPreference.putBoolean("user_verified", UserSession.isUserVerified());
            userPreference.apply();
            if (null != DrawerActivity.getInstance()) {
                PreferenceStore.saveString(DrawerActivity.getInstance(),"user_phone",UserSession.getUserPhone());
            }
        } catch (Exception ex) {
            MyApplication.logMessage("User::storeInPreferences() failed to store user in preferences");
            ex.printStackTrace();
        }
    }

    public static void logout(final Runnable callback) {

        MyApplication.logMessage("User::logout()");

        // The local fields and preferences are cleared only inside this response callback, so
        // until it runs the session still looks logged in.
        RequestLogout logout = new RequestLogout(new JsonCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor userPreference = preferences.edit();
                setUserId(null);
                setUserName(null);
                setUserPhone(null);
                setUserEmail(null);
                setToken(null);
                // The fields were nulled just above, so these puts store null values.
                // user_stored=false is what stops restoreFromPreferences from reading them back,
                // and commit() writes synchronously before the caller's Runnable runs.
                userPreference.putString("user_name", userName);
                userPreference.putString("user_email", userEmail);
                userPreference.putString("user_phone", userPhone);
                userPreference.putString("user_id", userId);
                userPreference.putString("user_token", token);
                userPreference.putString("last_selected_address_id","");
                userPreference.putBoolean("user_stored", false);
                userPreference.putBoolean("user_verified",false);
                userPreference.putBoolean("is_noti_disabled",false);
                userPreference.commit();
                if (null != callback) {
                    callback.run();
                }
            }
        });
        logout.execute();
    }

}
