/*
 * Shows the user's referral offer: coupon code, uses left, referral stats, extra and referee
 * coupon fields, and an animated progress bar toward a referral level, with buttons to share the
 * referral text to other apps. onCreate binds the views and calls fetchReferralData, which shows
 * the loader and starts a RequestGetReferral whose callback runs onReferralResponse. That method
 * copies the JSON into the String and int fields, then refreshViews reads those fields to fill the
 * active layout or show the closed-referral overlay. When a level is present, startValueAnimation
 * steps the SeekBar up to currentValue and onProgressChanged moves the piggy bank along with the
 * thumb.
 */
package com.eltaren.yumist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.FieldWithLabel;
import com.eltaren.customViews.PiggyBank;
import com.eltaren.customViews.ToolTip;
import com.eltaren.models.ReferralLevel;
import com.eltaren.network.RequestGetReferral;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralScreen extends DrawerActivity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Text pulled from the referral response by onReferralResponse and read later by refreshViews
	 * and shareToApp; most fall back to fixed defaults when the key is missing.
	 */
	String	couponLabel, usesLeftLabel, usesLeftLabel2, noReferralText,  shareMessage,
			usesLeft, bannerTitle, ribbonText, message,
			noReferralTitle, refereeCouponTitle, referralCode, headingTop, headingBottom,referralStatsHeading ;
	/**
	 * Kept as strings exactly as sent; showSadSmileyIfNoCashback compares cashbackEarned to the
	 * literal "0".
	 */
	String	friendsReferred, cashbackEarned;

	/**
	 * Starts true but is set from "is_active" on success and forced false on any failure, which
	 * makes refreshViews show the no-referral overlay.
	 */
	boolean isActive        = true;


	TextView couponCodeText, messageText, couponLabelText, usesLeftText, usesLeftLabelText, usesLeftLabel2Text,
			refereeTitleText, noReferralTitleText, noReferralTextView, referralTopText, referralBottomText;
	TextView	friendsReferredText, moneyEarnedText, moneyInfoHeadingText,messageHeadingText;
	/**
	 * currentValue is where the progress animation stops; currentValueText becomes the piggy bank
	 * tooltip once the animation ends.
	 */
	String		currentValueText, targetValueText, referralLevelsTextTop, referralLevelsTextBottom;
	int			currentValue;
	LinearLayout	refereeContainer, friendsCircleLayout, moneyEarnedCircleLayout;
	PiggyBank		piggyBank;
	ImageView sadSmileyIcon;
	
	CardView
			couponCard, detailsCard, inactiveCard, loaderCard;

	Button 			shareButton, minLabelButton, maxLabelButton;
	ImageButton		whatsappShareButton, messengerShareButton, facebookShareButton;
	LinearLayout fieldsContainer, refereeFieldsContainer;
	SeekBar			progressBar;
	ToolTip			toolTip;
	RelativeLayout	levelsParent, moneyInfoLayout;

	FrameLayout		detailsContainer;
	/**
	 * Created lazily on the first showReferralDetailsScreen call and reused after that.
	 */
	ReferralDetailsFragment	detailsFragment;

	/**
	 * Null when the response has no parsable "referral_level"; isReferralLevelActive then returns
	 * false and no progress animation runs.
	 */
	ReferralLevel	referralLevel;

	ArrayList<FieldWithLabel> extraFields, refereeCoupons;

	/**
	 * Holds this activity so shareToApp can start activities through it.
	 */
	ReferralScreen activity;

	RequestGetReferral						referralRequest;
	ValueAnimator							progressAnimator;

	/**
	 * animationTarget is the step added on each animation cycle, from the level's step size;
	 * animationOffset is the start value of the current cycle.
	 */
	int     animationTarget, animationOffset = 0;
	/**
	 * Length of one cycle in milliseconds; half of it is used as the start delay.
	 */
	int     animationDuration = 1000;
	CustomTextView moneyInfoHeadingView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a login request that ends in a login triggers a reload; any other result is only
		// logged.
		if(requestCode == LOGIN_REQUEST_CODE) {
			MyApplication.logMessage("ReferralScreen::onActivityResult() Activity returned result : " + resultCode);
			// reload the referral data when the returning activity asks for it
			switch(resultCode) {
				case LOGIN_RESULT_SUCCESS :
					fetchReferralData();
					break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		if(isDetailsShown()) {
			hideDetailsScreen();
			// The overlay flag lives on the fragment, so closing the details screen also dismisses
			// any overlay it opened.
			if(detailsFragment.overlayShown) {
				hideOverlay(null);
			}
		}
		else super.onBackPressed();
	}


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.logMessage("ReferralScreen::onCreate()");
		setContentView(R.layout.fragment_referral);

		couponCodeText          = (TextView)    findViewById(R.id.referral_ctv_coupon_code);
		messageText             = (TextView)    findViewById(R.id.referral_ctv_message);
		moneyInfoHeadingView    = (CustomTextView)   findViewById(R.id.money_info_heading);
		piggyBank               = (PiggyBank)   findViewById(R.id.referral_pb_piggy_bank);
		couponLabelText         = (TextView)    findViewById(R.id.referral_ctv_coupon_label);
		usesLeftLabelText       = (TextView)    findViewById(R.id.referral_ctv_referrals_left_1);
		usesLeftLabel2Text      = (TextView)    findViewById(R.id.referral_ctv_referrals_left_2);
		usesLeftText            = (TextView)    findViewById(R.id.referral_btv_coupon_count);
		refereeTitleText        = (TextView)    findViewById(R.id.referral_ctv_referee_title);
		noReferralTitleText     = (TextView)    findViewById(R.id.referral_ctv_no_referral_title);
		noReferralTextView      = (TextView)    findViewById(R.id.referral_ctv_no_referral_text);
		referralTopText         = (TextView)    findViewById(R.id.referral_ctv_referral_top);
		referralBottomText      = (TextView)    findViewById(R.id.referral_ctv_referral_bottom);

		fieldsContainer         = (LinearLayout)findViewById(R.id.referral_fields_go_here);
		refereeFieldsContainer  = (LinearLayout)findViewById(R.id.referral_ll_referee_fields_go_here);
		refereeContainer        = (LinearLayout)findViewById(R.id.referral_ll_referee_fields_container);
		couponCard              = (CardView)    findViewById(R.id.referral_cv_coupon_card);
		detailsCard             = (CardView)    findViewById(R.id.referral_cv_details_card);
		inactiveCard            = (CardView)    findViewById(R.id.referral_cv_inactive_card);
		loaderCard              = (CardView)    findViewById(R.id.referral_cv_loader_card);
        shareButton             = (Button)       findViewById(R.id.referral_bb_share);
		minLabelButton          = (Button)      findViewById(R.id.referral_bb_min_label);
		maxLabelButton          = (Button)      findViewById(R.id.referral_bb_max_label);
		whatsappShareButton     = (ImageButton) findViewById(R.id.referral_bb_whatsapp_share);
		messengerShareButton    = (ImageButton) findViewById(R.id.referral_bb_messenger_share);
		facebookShareButton     = (ImageButton) findViewById(R.id.referral_bb_facebook_share);
		progressBar             = (SeekBar)     findViewById(R.id.referral_pb_progress);
		toolTip                 = (ToolTip)     findViewById(R.id.referral_tt_tooltip);
		levelsParent            = (RelativeLayout)findViewById(R.id.referral_rl_levels_parent);
		moneyInfoLayout         = (RelativeLayout)findViewById(R.id.referral_rl_money_info);
		friendsCircleLayout     = (LinearLayout)findViewById(R.id.friends_ll_circle_layout);
		moneyEarnedCircleLayout = (LinearLayout)findViewById(R.id.money_earned_circle_layout);
		friendsReferredText     = (TextView)findViewById(R.id.friend_refrred_tv);
		moneyEarnedText     = (TextView)findViewById(R.id.money_earned_tv);
		moneyInfoHeadingText    = (TextView)findViewById(R.id.money_info_heading);
		messageHeadingText    = (TextView)findViewById(R.id.referral_ctv_message_heading);
		// Dragging is blocked below, so progress changes come only from the value animator.
		progressBar.setOnSeekBarChangeListener(this);
		detailsContainer        = (FrameLayout) findViewById(R.id.referral_fl_container);
		sadSmileyIcon=(ImageView)findViewById(R.id.sad_smiley_icon);

		// consume all touches so the user cannot drag the progress bar
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		// sharedPrefs is inherited and assigned here before the data request starts.
		sharedPrefs     = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		activity = this;

		fetchReferralData();

		moneyInfoLayout.setVisibility(View.VISIBLE);
		setupBackgrounds();
	}

	/**
	 * Treats null and "" alike.
	 */
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() <= 0;
	}

	private boolean isDetailsShown() {
		// The details screen counts as open only while its container is visible, which decides
		// what the back button does.
		boolean isShown = detailsContainer != null && detailsContainer.getVisibility() == View.VISIBLE;
		MyApplication.logMessage("ReferralScreen::isReferralDetailFragmentShown() returning " + isShown);
		return isShown;
	}

	private boolean isReferralLevelActive() {
		boolean levelActive = referralLevel != null;
		MyApplication.logMessage("ReferralScreen::isReferralLevelActive() returning " + levelActive);
		return levelActive;
	}

	@Override public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {

			// Uses the left edge of the thumb drawable's bounds, so the piggy bank follows each
			// animated progress step.
			int thumbX = seekBar.getThumb().getBounds().left;
			piggyBank.setX(thumbX);

	}

	@Override public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling also fires onAnimationEnd, so the tooltip text is still applied when the
		// screen stops mid-animation.
		if( progressAnimator != null && progressAnimator.isRunning() ) {
			progressAnimator.cancel();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void maxLabelListener(View view) {
		// A null referralLevel throws here; the exception is caught and only logged, so the tap
		// does nothing.
		try {
			String text = referralLevel.getMaxText();
			if( !CommonUtilities.isNullOrEmpty(text) ) {
				showSnackbarText(text);
			}
		}
		catch( Exception e ) {
			MyApplication.logMessage("ReferralScreen::maxLabelListener() failed to get message for left button");
		}
    }

	public void minLabelListener(View view) {
		// Same pattern as maxLabelListener: a missing level or empty min text shows no snackbar.
		try {
			String text = referralLevel.getMinText();
			if( !CommonUtilities.isNullOrEmpty(text) ) {
				showSnackbarText(text);
			}
		}
		catch( Exception e ) {
			MyApplication.logMessage("ReferralScreen::minLabelListener() failed to get message for left button");
		}
    }

	/**
	 * Finishes this instance and starts a new one of the same class, which runs onCreate again and
	 * so fetches the data anew.
	 */
	public void restart(View view) {
		Intent intent = new Intent(this, getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		startActivity(intent);
	}

	/**
	 * "default" falls through to the system chooser in shareToApp instead of naming a target
	 * package.
	 */
	public void shareReferral(View view) {
		shareToApp("default");
	}

	public void shareViaFacebook(View view) {
		shareToApp("com.facebook.katana");
	}

	public void shareViaMessenger(View view) {
		shareToApp("com.facebook.orca");
	}

	public void shareViaTwitter(View view) {
		shareToApp("com.twitter.android");
	}

	public void shareViaWhatsapp(View view) {
		shareToApp("com.whatsapp");
	}

	public void showReferralDetailsScreen(View view) {
		showReferralDetailsScreen();
	}

	private void hideDetailsScreen() {
		// Both this call and the fly-in in showReferralDetailsScreen pass 3 as the second
		// argument.
		StandardAnimator.flyOutIfShownGone(detailsContainer, 3);
		setTitle(getTitle());
	}


	private void showReferralDetailsScreen() {
		// The level id is read only when the fragment is first built; a level that arrives later
		// does not change an existing fragment.
		if(detailsFragment == null) {
			if(referralLevel != null) {
				detailsFragment = ReferralDetailsFragment.newInstance(referralLevel.getId());
			}
			else {
				detailsFragment = new ReferralDetailsFragment();
			}
		}

		// The fragment is placed in the container before it is animated in and asked to load, so
		// loadContent runs on the fragment now attached there.
		getFragmentManager().beginTransaction().replace(R.id.referral_fl_container, detailsFragment).commit();

		StandardAnimator.flyInIfHidden(detailsContainer, 3);
		detailsFragment.loadContent();

		setTitle(detailsFragment.getTitle());
	}

	protected void showNoReferralCard() {
		try {
			// Shows the closed-referral graphic and noReferralText through the inherited overlay,
			// with an empty title string.
			overlay.showGraphicOverlay(R.drawable.ic_referral_closed, "", noReferralText);
		}
		catch( NullPointerException e ) {
			MyApplication.logMessage("ReferralScreen::showNoReferralCard() one of the CardViews is null");
		}
	}

	protected void resetCards() {
		try {
			// Called before each fetch so a closed-referral overlay from an earlier response does
			// not stay over the loader.
			overlay.dismissOverlayGraphic();
		}
		catch( NullPointerException e ) {
			MyApplication.logMessage("ReferralScreen::showNoReferralCard() one of the CardViews is null");
		}
	}

	protected void hideLoader() {
		try {
			loaderCard.setVisibility(View.GONE);
		}
		catch( NullPointerException npe ) {
			MyApplication.logMessage("ReferralScreen::hideLoader() one of the CardViews is null");
		}

	}
	
	public void setupBackgrounds() {
		try {
			getResources().getColor(R.color.base_background_3);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API 16
				// setBackground needs API 16, so older devices take the else branch with the older
				// setBackgroundDrawable call using the same drawables.
				friendsCircleLayout.setBackground(CommonUtilities.getCircleRedBorderDrawable(this,getResources().getColor(R.color.medium_grey_background)));
				moneyEarnedCircleLayout.setBackground(CommonUtilities.getCircleRedBorderAndBackgroundDrawable(this,getResources().getColor(R.color.light_red_background)));

			}
			else {
				friendsCircleLayout.setBackgroundDrawable(CommonUtilities.getCircleRedBorderDrawable(this,getResources().getColor(R.color.medium_grey_background)));
				moneyEarnedCircleLayout.setBackgroundDrawable(CommonUtilities.getCircleRedBorderAndBackgroundDrawable(this,getResources().getColor(R.color.light_red_background)));
			}

		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		
	}

	protected void fetchReferralData() {
		MyApplication.logMessage("ReferralScreen::getReferralData()");

		// Loader on and overlay off before the request; onReferralResponse hides the loader first,
		// whatever the outcome.
		showLoader();
		resetCards();

		// The callback sends the JSON straight to onReferralResponse, which also runs again after
		// a successful login through onActivityResult.
		referralRequest  = new RequestGetReferral(

				new JsonCallback() {
					@Override public void onResponse(JSONObject response) {
						onReferralResponse(response);
					}
				});
		referralRequest.execute();
	}

	protected void onProgressAnimationEnd(Animator animator) {
        // Runs from onAnimationEnd, which follows both a normal end and a cancel; an empty
        // currentValueText leaves the tooltip unchanged.
        if(!CommonUtilities.isNullOrEmpty(currentValueText))
            piggyBank.setTooltipText(currentValueText);
	}

	protected void onReferralResponse(JSONObject response) {
		MyApplication.logMessage("ReferralScreen::onReferralResponse() response = " + response);

		hideLoader();

		try {
			// Only an explicit success of true counts; a missing flag is treated as failure.
			if(response.optBoolean("success", false)) {

				JSONObject data = response.getJSONObject("data");

				// getString throws when referral_code, message or share_message is missing, which
				// sends control to the outer catch and the closed-referral overlay with the
				// default text.
				referralCode = data.getString("referral_code");
				isActive = data.optBoolean("is_active", false);
				bannerTitle = data.optString("banner_title", "Referrals");
				ribbonText = data.optString("ribbon_text", "REFERRALS");
				message = data.getString("message");
				shareMessage = data.getString("share_message");
				couponLabel = data.optString("coupon_label", "COUPON CODE");
				usesLeftLabel = data.optString("uses_left_label_1", "Uses left");
				usesLeft = data.optString("uses_left", "--");
				usesLeftLabel2 = data.optString("uses_left_label_2", "");
				noReferralText = data.optString("no_referral_text", "Referral isn't available at present. Please come back in a while, we're always coming up with Yum offers.");
				noReferralTitle = data.optString("no_referral_title", "Referral Closed");
				refereeCouponTitle = data.optString("referee_coupon_title", "Referee coupons");

				referralStatsHeading = data.optString("referral_stats_heading","Referral Details");
				friendsReferred=data.optString("no_of_friends_referred", "0");
				cashbackEarned=data.optString("total_cashback_earned", "0");
				headingTop=data.optString("heading_top","");
				headingBottom=data.optString("heading_bottom","");

				// optJSONArray returns null for a missing key; refreshViews hides the matching
				// container when the parsed list is null or empty.
				extraFields = FieldWithLabel.parseJSONArray(this, data.optJSONArray("extra_fields"));
				refereeCoupons = FieldWithLabel.parseJSONArray(this, data.optJSONArray("referee_coupons"));

				// A missing current_value gives 0, so the animator reaches the stop condition on
				// its first update.
				currentValue = data.optInt("current_value", 0);
				currentValueText = data.optString("current_value_text");
				targetValueText = data.optString("target_value_text", "FINISH");

				// A bad or missing referral level is logged here without failing the whole
				// response; the rest of the screen still fills.
				try {
					referralLevel = ReferralLevel.fromJSON(data.getJSONObject("referral_level"));
				}
				catch( Exception e ) {
					MyApplication.logMessage("ReferralScreen::onReferralResponse() Failed to init userReferralLevel");
					e.printStackTrace();
				}

				referralLevelsTextTop = data.optString("referral_levels_text_top");
				referralLevelsTextBottom = data.optString("referral_levels_text_bottom");
			}
			else {
				// A missing token_valid counts as valid, so the login prompt appears only when the
				// server explicitly sends false.
				boolean tokenNotValid = !response.optBoolean("token_valid", true);

				isActive = false;
				noReferralText = response.optString("no_referral_text", "Referral isn't available at present. Please come back in a while, we're always coming up with Yum offers.");
				noReferralTitle = response.optString("no_referral_title", "Referral Closed");

				if(tokenNotValid) {
					showLoginBeforeActivity(this);
				}
			}


			// refreshViews rethrows its exceptions, so a view failure also ends in the catch below
			// and the closed-referral overlay.
			refreshViews();
		}
		catch( Exception e ) {
			e.printStackTrace();
			isActive = false;
			noReferralText = "Referral isn't available at present. Please come back in a while, we're always coming up with Yum offers.";
			noReferralTitle = "Referral Closed";

			showNoReferralCard();
		}
	}



	protected void shareToApp(String shareServiceName) {
		// Stays as the generic share action unless a named app was started, because each case sets
		// its own id only after startActivity returns.
		int actionSuffixId = R.string.action_share_referral;

		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");

			MyApplication.logMessage("ReferralScreen::shareReferral() shareMessage = " + shareMessage);
			share.putExtra(Intent.EXTRA_TEXT, shareMessage);

			// Each named package restricts the ACTION_SEND intent to that app; if it is not
			// installed, startActivity throws ActivityNotFoundException before the suffix id
			// changes.
			switch( shareServiceName ) {
				case "com.whatsapp":
					share.setPackage(shareServiceName);
					activity.startActivity(share);
					actionSuffixId = R.string.action_share_referral_whatsapp;
					break;
				case "com.facebook.orca":
					share.setPackage(shareServiceName);
					activity.startActivity(share);
					actionSuffixId = R.string.action_share_referral_messenger;
					break;
				case "com.facebook.katana":
					share.setPackage(shareServiceName);
					activity.startActivity(share);
					actionSuffixId = R.string.action_share_referral_fb;
					break;
				case "com.twitter.android":
					share.setPackage(shareServiceName);
					activity.startActivity(share);
					actionSuffixId = R.string.action_share_referral_twitter;
					break;
				default:
					startActivity(Intent.createChooser(share, "Share via"));
					break;
			}
		} catch (ActivityNotFoundException ex) {
			// The snackbar action calls shareReferral, which retries through the system chooser.
			showSnackbarWithAction("Uh-oh! This app is unavailable for sharing.", Snackbar.LENGTH_LONG, "See options", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareReferral(v);
				}
			});

			ex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		// Sent after the try, so the analytics event is recorded even when sharing failed.
		app.sendEventHitWithResources(R.string.referral_screen_events, actionSuffixId, R.string.label_share_referral);
	}

	void showSadSmileyIfNoCashback() {
		// Only the exact text "0" counts as no cashback; a value such as "0.00" still shows the
		// amount.
		if(cashbackEarned.equalsIgnoreCase("0")){
			sadSmileyIcon.setVisibility(View.VISIBLE);
			moneyEarnedText.setVisibility(View.GONE);
		}
	}

	protected void refreshViews() {
		try {

			// The active branch fills every card from the fields; the inactive branch only sets
			// the closed texts and shows the overlay.
			if(isActive) {
				couponCodeText.setText(referralCode);
				setTitle(bannerTitle);
				messageText.setText(headingBottom);
				couponLabelText.setText(couponLabel);
				usesLeftText.setText(usesLeft);
				usesLeftLabelText.setText(usesLeftLabel);


				friendsReferredText.setText(friendsReferred);
				moneyEarnedText.setText(cashbackEarned);
				showSadSmileyIfNoCashback();
                moneyInfoHeadingText.setText(referralStatsHeading);
                messageHeadingText.setText(headingTop);


				// The second label is hidden when empty; it is not made visible again here if a
				// later response supplies it.
				if(!isNullOrEmpty(usesLeftLabel2)) {
					usesLeftLabel2Text.setText(usesLeftLabel2);
				}
				else {
					usesLeftLabel2Text.setVisibility(View.GONE);
				}

				// Old field views are removed first so a reload does not add the same labels
				// twice.
				fieldsContainer.removeAllViews();
				if(extraFields != null && extraFields.size() > 0) {
					fieldsContainer.setVisibility(View.VISIBLE);
					for(FieldWithLabel label : extraFields) {
						fieldsContainer.addView(label);
					}
				}
				else {
					fieldsContainer.setVisibility(View.GONE);
				}


				refereeTitleText.setText(refereeCouponTitle);
				refereeTitleText.setText(refereeCouponTitle);
				refereeFieldsContainer.removeAllViews();
				if(refereeCoupons != null && refereeCoupons.size() > 0) {
					refereeContainer.setVisibility(View.VISIBLE);
					for(FieldWithLabel label : refereeCoupons) {
						refereeFieldsContainer.addView(label);
					}
				}
				else {
					refereeContainer.setVisibility(View.GONE);
				}


				couponCard.setVisibility(View.VISIBLE);
				detailsCard.setVisibility(View.VISIBLE);


				// The level texts are only ever shown here, never hidden again when a later
				// response leaves them empty.
				if(!CommonUtilities.isNullOrEmpty(referralLevelsTextTop)) {
					referralTopText.setText(referralLevelsTextTop);
					referralTopText.setVisibility(View.VISIBLE);
				}

				if(!CommonUtilities.isNullOrEmpty(referralLevelsTextBottom)) {
					referralBottomText.setText(referralLevelsTextBottom);
					referralBottomText.setVisibility(View.VISIBLE);
				}

				// The bar animates only when a level parsed and the levels layout exists in this
				// layout file.
				if(isReferralLevelActive() && levelsParent != null) {

					progressBar.setMax(referralLevel.getMax());
					maxLabelButton.setText(referralLevel.getMaxLabel());
					minLabelButton.setText(referralLevel.getMinLabel());

					minLabelButton.setText(referralLevel.getMinLabel());

					// The animation climbs in steps of the level's step size; for example step 5
					// and currentValue 12 run 0 to 5, 5 to 10, then 10 to 15, cancelled once a
					// frame reaches 12 or more.
					animationTarget = referralLevel.getStepSize();
					toolTip.setText(targetValueText);

					startValueAnimation();
				}
			}
			else {
				noReferralTitleText.setText(noReferralTitle);
				noReferralTextView.setText(noReferralText);
				showNoReferralCard();
			}
		}
		catch( Exception e ) {
			// The error is logged and rethrown so the caller, onReferralResponse, falls back to
			// the closed-referral overlay.
			MyApplication.logMessage("ReferralScreen::refreshViews() trouble refreshing views : " + e.toString());
			throw e;
		}

	}

	protected void startValueAnimation() {
		MyApplication.logMessage("ReferralScreen::startValueAnimation()");

		// A reload starts the bar from 0 again, in place of the run still going.
		if(progressAnimator != null) {
			progressAnimator.cancel();
		}
		// The offset is reset for each fresh run; onAnimationRepeat advances it by one step per
		// cycle.
		animationOffset = 0;
		progressAnimator = new ValueAnimator();
		progressAnimator.setIntValues(animationOffset, animationTarget);
		progressAnimator.setRepeatMode(ValueAnimator.RESTART);
		// Repeats without limit; the update listener's cancel on reaching currentValue is what
		// ends the run.
		progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
		progressAnimator.setDuration(animationDuration);
		progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		// Waits half a cycle, 500 ms with the default duration, before the first step.
		progressAnimator.setStartDelay(animationDuration / 2);
		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();

				progressBar.setProgress(value);

				// The values are interpolated, so the check uses >= and the bar can land past
				// currentValue within the last step before the cancel.
				if(value >= currentValue) {
					animation.cancel();
				}
			}
		});

		progressAnimator.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(final Animator animator) { }

			@Override public void onAnimationEnd(final Animator animator) {
				onProgressAnimationEnd(animator);
			}

			@Override public void onAnimationCancel(final Animator animator) { }

			@Override public void onAnimationRepeat(final Animator animator) {
				MyApplication.logMessage("ReferralScreen::valueAnimator::onAnimationRepeat()");
				// Moves the range forward by one step, so each cycle continues from where the last
				// one ended, and fires the piggy bank animation once per completed step.
				animationOffset += animationTarget;
				((ValueAnimator) animator).setIntValues(animationOffset, animationOffset + animationTarget);
				piggyBank.triggerAnimation();
			}
		});

		progressAnimator.start();
	}
	/**
	 * Counterpart of hideLoader; a missing card is logged instead of throwing.
	 */
	protected void showLoader() {
		try {
			loaderCard.setVisibility(View.VISIBLE);
		}
		catch( NullPointerException npe ) {
			MyApplication.logMessage("ReferralScreen::showLoader() one of the CardViews is null");
		}
	}




}
