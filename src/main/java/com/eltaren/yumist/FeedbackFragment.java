/*
 * Inflates the feedback form and hands its scroll view, card container and submit button to the
 * hosting FeedbackFormActivity, which keeps them as fields. The host must be a
 * FeedbackFormActivity, and those fields are set only once this view has been created.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eltaren.customViews.RedButton;

public class FeedbackFragment extends Fragment {
   FeedbackFormActivity activity;

    public FeedbackFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("FeedbackFragment::onCreate()");
        View view = inflater.inflate(R.layout.fragment_feedback_form, container, false);

        activity = (FeedbackFormActivity) getActivity();
        MyApplication.logMessage("FeedbackFragment::onCreate() FeedbackFragment Added");

        // The activity's references are replaced each time the fragment creates a new view.
        activity.scrollView = (ScrollView) view.findViewById(R.id.feedback_sv_card_scroller);
        activity.feedbackCardHolder = (LinearLayout) view.findViewById(R.id.feedback_ll_cards_go_here);
        activity.submitButton = (RedButton) view.findViewById(R.id.feedback_rb_submit);

        return view;
    }
}
