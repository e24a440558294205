/*
 * Shows one of three login scenes chosen by the "scene_id" argument: 1 is the initial scene, 2
 * sign-up and 3 existing user. onCreateView reads the id, sets the activity title, inflates the
 * matching layout and registers the phone, password, button and countdown views with the hosting
 * LoginActivity. On KitKat and newer it also builds the init and login Scenes from the inflated
 * root. For scenes other than 1 it fills in the phone field from the "user_phone" argument and
 * locks it.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.transition.Scene;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltaren.customViews.BorderlessButton;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.RedButton;

/**
 * A fragment showing one of the login scenes.
 */
public class LoginFragment extends Fragment {

    private View view;
    private LoginActivity activity;
    private int sceneId;

    /**
     * Creates a LoginFragment for the given scene id; unknown ids fall back to the initial scene
     */
    public static LoginFragment newInstance(int id) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // Example: newInstance(0) and newInstance(5) both store 1, while 2 and 3 are kept as
        // given.
        if(id != 3 && id != 2) id = 1;
        args.putInt("scene_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the scene id from bundle as the sceneId parameter
     * @return layout id of the scene to load
     */
    private int getLayoutForScene(){
        int layoutId = R.layout.fragment_login_scene_init;
        loadSceneId();
        switch (sceneId){
            case 2:
                // Choose the layout id here
                layoutId = R.layout.fragment_login_scene_new_user;
                break;

            case 3:
                // Choose the layout id here
                layoutId = R.layout.fragment_login_scene_existing_user;
                break;

            default:
                break;
        }
        return layoutId;
    }

    /**
     * Provides the title corresponding to the login scene
     * @param sceneId
     * @return The correct title to use
     */
    private String getTitleForScene(int sceneId){
        String title;
        switch (sceneId){
            case 2:
                title = "Sign-up";
                break;

            case 3:
                title = "Login";
                break;

            default:
                title = "Login/Sign-up";
        }
        MyApplication.logMessage("LoginFragment::getTitleForSceneId("+sceneId+") Returning title : "+title);
        return title;
    }

    /**
     * Loads the scene id from bundle
     */
    private void loadSceneId(){
        Bundle args = this.getArguments();
        if(args == null){
            sceneId = 1;
        }else {
            // A bundle without the key also gives 1; any id other than 2 or 3 falls through to the
            // default layout and title.
            sceneId = args.getInt("scene_id", 1);
        }
    }

    /**
     * Prefills the phone field
     */
    private void prefillPhone(){
        CustomEditText phoneField = activity.getPhoneField();
        if(phoneField != null && sceneId != 1){
            // getArguments() is non-null here, because a sceneId other than 1 can only come from a
            // bundle. An absent "user_phone" gives an empty string and leaves the field editable;
            // a non-empty value is shown and the field is disabled.
            String prefill = getArguments().getString("user_phone","");
            if(prefill != null && prefill.length() > 0) {
                phoneField.setText(prefill);
                phoneField.setEnabled(false);
            }
        }
    }

    public int getSceneId(){
        return sceneId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle){
        activity = (LoginActivity) getActivity();
        // getLayoutForScene also loads sceneId, so it must run before getTitleForScene(sceneId)
        // and prefillPhone read it.
        int res = getLayoutForScene();
        activity.setTitle(getTitleForScene(sceneId));
        view = inflater.inflate(res, group, false);
        activity.setPhoneField((CustomEditText) view.findViewById(R.id.login_cet_phone));
        activity.setPasswordField((CustomEditText) view.findViewById(R.id.login_cet_password));
        activity.setContinueButton((RedButton) view.findViewById(R.id.login_rb_login_button));
        activity.setResendButton((BorderlessButton) view.findViewById(R.id.login_resend_button));
        activity.setProgressBar((ProgressBar) view.findViewById(R.id.login_pb_timeout_view));
        activity.setLoaderLayout((RelativeLayout) view.findViewById(R.id.login_pb_timeout_parent));
        activity.setCountdownText((CustomTextView) view.findViewById(R.id.login_pb_timeout_text));
        activity.getProgressBar().setMax(60);
        activity.retryView = view;

        // android.transition.Scene exists only from API 19; on older versions initScene and
        // loginScene are left unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Always initialize the scenes
            activity.initScene = Scene.getSceneForLayout((ViewGroup) view,R.layout.fragment_login_scene_init,getActivity());
            activity.loginScene = Scene.getSceneForLayout((ViewGroup) view,R.layout.fragment_login,getActivity());
        }
        prefillPhone();
        return view;

    }
}
