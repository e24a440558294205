/*
 * Displays a fixed layout, inflated into itself, with no state or behaviour of its own.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.eltaren.yumist.R;

public class NoReferralView extends FrameLayout {

	View rootView;

	public NoReferralView(Context context) {
		super(context);
		initViews(context);
	}

	public NoReferralView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// The inflater attaches the layout to this view and returns this view, which becomes
		// rootView.
		rootView = FrameLayout.inflate(context, R.layout.layout_no_referral, this);
	}
}
