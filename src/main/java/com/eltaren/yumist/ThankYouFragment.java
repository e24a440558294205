/*
 * Only inflates the thank-you layout. It keeps no state and binds no views, so all content and
 * behaviour belong to the host.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Body of ThankYouScreen: the order summary (total and the "dish x n" lines), the track-order and
 * home buttons, and the bottom frame that takes the referral view. The host fills the texts and
 * the bottom frame in its onStart, after this view is attached.
 */
public class ThankYouFragment extends Fragment {

    public ThankYouFragment() {
        super();
    }

    /**
     * Inflates without attaching to the container, leaving the fragment manager to add the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("ThankYouFragment::onCreateView()");
        // The buttons' android:onClick handlers (goToOrderStatus, goBackHome) live in ThankYouScreen.
        return inflater.inflate(R.layout.fragment_thank_you, container, false);
    }
}
