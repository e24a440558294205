/*
 * A button styled with a shared custom typeface and a coupon background. A tap copies the button's
 * own text to the clipboard and confirms with a toast. The padding on each side comes from the
 * layout when the layout sets that side, and from fixed dp defaults otherwise.
 */
package com.eltaren.customViews;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.InputValidator;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class CouponButton extends Button implements View.OnClickListener {
	/**
	 * Label attached to the clipboard entry that holds the copied code.
	 */
	private static final CharSequence clipLabel = "COUPON_CODE";
	private static final CharSequence copiedMessage = "Coupon copied";
	/**
	 * Namespace used to read raw android: attributes from the AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	int paddingLeft;
	int paddingRight;
	int paddingTop;
	int paddingBottom;

	public CouponButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes( attrs );
	}

	public CouponButton(Context context ){
		super(context, null);
		applyAttributes(null);
	}

	/**
	 * Loads the font once into CustomTextView's static cachedTypeface, which is shared with that
	 * class. If loading fails, the trace is printed and the field stays null.
	 */
	private void initTypeface(){
		try{
			if( CustomTextView.cachedTypeface == null)
				CustomTextView.cachedTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/gotham_light.otf");
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}

	/**
	 * Any exception in these setup steps is printed, and the remaining steps are skipped.
	 */
	private void applyAttributes(AttributeSet attrs){
		try{
			setBackgroundResource(R.drawable.coupon_button_background);
			setTypeface(getCustomTypeface());

			if( attrs != null ) {
				// A side the layout pads keeps the padding the View constructor read for it.
				paddingLeft = attrs.getAttributeValue(ANDROID_NS, "paddingLeft") != null ? getPaddingLeft() : HomeSlidingTab.dpToPx(24);
				paddingRight = attrs.getAttributeValue(ANDROID_NS, "paddingRight") != null ? getPaddingRight() : HomeSlidingTab.dpToPx(24);
				paddingTop = attrs.getAttributeValue(ANDROID_NS, "paddingTop") != null ? getPaddingTop() : HomeSlidingTab.dpToPx(8);
				paddingBottom = attrs.getAttributeValue(ANDROID_NS, "paddingBottom") != null ? getPaddingBottom() : HomeSlidingTab.dpToPx(8);
			} else {
				// Without attributes, every side gets the defaults: 24dp left and right, 8dp top
				// and bottom.
				paddingLeft = HomeSlidingTab.dpToPx(24);
				paddingRight = HomeSlidingTab.dpToPx(24);
				paddingTop = HomeSlidingTab.dpToPx(8);
				paddingBottom = HomeSlidingTab.dpToPx(8);
			}

			MyApplication.logMessage("CouponButton::init() padding ltrb : " + paddingLeft +", "+paddingTop+", "+paddingRight+", "+paddingBottom);

			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			// The button wraps its text and is centred both ways inside a LinearLayout parent.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

			setLayoutParams(params);

			// The button is its own click listener, so any later setOnClickListener call replaces
			// the copy behaviour.
			setOnClickListener(this);
			setClickable(true);
		}catch (Exception ex){ex.printStackTrace();}
	}

	private Typeface getCustomTypeface(){
		initTypeface();
		return CustomTextView.cachedTypeface;
	}

	@Override
	public void onClick(View v) {
		// Null or empty text copies nothing and is only logged. A missing ClipboardManager is also
		// only logged.
		String theCoupon = InputValidator.getText(this, true);
		if( !CommonUtilities.isNullOrEmpty(theCoupon) ){
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService( Context.CLIPBOARD_SERVICE );
			if( clipboard != null){
				ClipData clip = ClipData.newPlainText(clipLabel, theCoupon);
				clipboard.setPrimaryClip(clip);
				DrawerActivity.showDownToast(copiedMessage.toString());
			} else {
				MyApplication.logMessage("CouponButton::onClick() Couldn't get ClipboardManager instance");
			}
		} else {
			MyApplication.logMessage("CouponButton::onClick() Text is null/empty");
		}
	}
}
