/*
 * Referral panel with a message and a coupon code under its label. initView inflates the layout
 * and keeps the three text views, and each setter writes one of them directly.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltaren.yumist.R;

public class ReferralView extends FrameLayout{

	View rootView;
	TextView messageView,couponCodeView,couponLabelView;
	
	public ReferralView(Context context) {
		super(context);
		initView(context);
	}
	public ReferralView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		rootView = inflate(context, R.layout.layout_referral, this);
		messageView = (TextView) rootView.findViewById(R.id.referral_ctv_message);
		couponCodeView = (TextView) rootView.findViewById(R.id.referral_ctv_coupon_code);
		couponLabelView = (TextView) rootView.findViewById(R.id.referral_ctv_coupon_label);
	}
	
	/**
	 * These setters have no null checks, so they need the layout to provide all three ids.
	 */
	public void setMessageText(String text){
		messageView.setText(text);
	}
	
	/**
	 * The given number is shown in the coupon code view.
	 */
	public void setPhoneNumberText(String number){
		couponCodeView.setText(number);
	}
	
	public void setCouponTitleText(String title){
		couponLabelView.setText(title);
	}
}
