/*
 * Inflates an about panel into this frame and turns taps on its three buttons into launches of the
 * FAQ, service area and legal screens. initViews runs in both constructors. It finds the buttons
 * and registers this view as their shared click listener, so onClick tells them apart by view id.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.FAQActivity;
import com.eltaren.yumist.LegalActivity;
import com.eltaren.yumist.R;
import com.eltaren.yumist.ServiceArea;

public class AboutExpansionView extends FrameLayout implements View.OnClickListener {

    View separator;
    Button legalButton,
            faqButton,
            mapButton;
    /**
     * inflate was given this frame as parent, so it returns the frame itself, now holding the
     * inflated children.
     */
    View rootView;

    // constructors
    @SuppressWarnings("unused")
    public AboutExpansionView(Context context) {
        super(context);
        initViews();
    }

    @SuppressWarnings("unused")
    public AboutExpansionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.layout_about_expansion, this);
        faqButton = (Button) rootView.findViewById(R.id.about_bb_faq);
        legalButton = (Button) rootView.findViewById(R.id.about_bb_legal);
        mapButton = (Button) rootView.findViewById(R.id.about_bb_map);
        separator = rootView.findViewById(R.id.about_v_separator);

        // add listeners
        faqButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        legalButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each branch starts its screen with an intent built by CommonUtilities.createClearTopIntent. Clicks
        // from any other view are ignored.
        switch (v.getId()) {
            case R.id.about_bb_faq:
                getContext().startActivity(CommonUtilities.createClearTopIntent(getContext(), FAQActivity.class));
                break;
            case R.id.about_bb_map:
                getContext().startActivity(CommonUtilities.createClearTopIntent(getContext(), ServiceArea.class));
                break;
            case R.id.about_bb_legal:
                getContext().startActivity(CommonUtilities.createClearTopIntent(getContext(), LegalActivity.class));
                break;
            default:
                break;
        }
    }
}
