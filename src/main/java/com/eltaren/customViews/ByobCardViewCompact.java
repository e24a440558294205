/*
 * Shows a ByobCard in a compact layout inflated from XML. setData rejects anything that isn't a
 * ByobCard, then sets the title and subtitle and starts loadThumbnail, whose callbacks drive an
 * overlay text over the thumbnail. It then calls bindCard, which shows or hides the go button by
 * screen id and hides the like button and spacer. Taps on the go button are forwarded to this
 * view's performClick unless setGoButtonListener replaces that listener.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.binding.Bindable;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class ByobCardViewCompact extends LinearLayout implements Bindable {
	private CustomTextView titleView;
	private CustomTextView subtitleView;
	private CustomTextView overlayView;
	private View likeButton;
	private ImageButton goButton;
	private View gravityAdjuster;
	private ImageView thumbnail;

	public ByobCardViewCompact(Context context) {
		super(context);
		init(context);
	}

	public ByobCardViewCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ByobCardViewCompact(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Inflating with attachToRoot true returns this view itself, so the lookups search the
	 * children just inflated into it. An exception such as a failed cast is printed, and the
	 * fields after that point stay null.
	 */
	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View image = inflater.inflate(R.layout.layout_myob_compact, this,true);
		try {
			titleView = (CustomTextView) image.findViewById(R.id.dish_review_ctv_title);
			overlayView = (CustomTextView) image.findViewById(R.id.myob_compact_ctv_overlay);
			subtitleView = (CustomTextView) image.findViewById(R.id.myob_compact_ctv_sub_title);
			goButton = (ImageButton) image.findViewById(R.id.myob_compact_rb_go);

			likeButton = image.findViewById(R.id.myob_compact_ib_like);

			thumbnail = (ImageView) image.findViewById(R.id.dish_review_iv_thumbnail);
			gravityAdjuster = image.findViewById(R.id.myob_compact_v_gravity_adjuster);

			// This forwards go-button taps to the card's own click listener. setGoButtonListener
			// replaces this listener.
			goButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ByobCardViewCompact.this.performClick();
				}
			});
		}catch (Exception e){ e.printStackTrace();}
	}

	/**
	 * GONE takes both views out of the layout entirely, so the remaining views reclaim their
	 * space.
	 */
	public void hideExtras(){
		likeButton.setVisibility(View.GONE);
		gravityAdjuster.setVisibility(View.GONE);
	}

	/**
	 * setData calls this after the texts and thumbnail are set. The go-button state depends only
	 * on the card's screen id.
	 */
	public void bindCard(ByobCard card){
		// show/hide the required elements
		updateGoButton(card.getMyobScreenId());
		hideExtras();
	}

	/**
	 * An empty URL is only logged and the overlay keeps whatever it shows. Otherwise, judging by
	 * their bodies, the three callbacks show "Loading...", hide the overlay, or show "Image coming
	 * soon".
	 */
	void loadThumbnail(String stream) {
		if( CommonUtilities.isNullOrEmpty(stream) ){
			MyApplication.logMessage("DishViewCompact::showThumbImage() in empty stream");
		}else {
			MyApplication.logMessage("DishViewCompact::showThumbImage() should download img here" + stream);

			CommonUtilities.safelyLoadImageWithOptions(thumbnail,
					stream,
					new ValueCallback<ImageView>() {
						@Override
						public void onValue(ImageView value) {
							ByobCardViewCompact.this.showOverlayText("Loading...");
						}
					},
					new ValueCallback<ImageView>() {
						@Override
						public void onValue(ImageView value) {
							ByobCardViewCompact.this.hideOverlay();
						}
					},
					new ValueCallback<ImageView>() {
						@Override
						public void onValue(ImageView value) {
							ByobCardViewCompact.this.showOverlayText("Image coming soon");
						}
					}, true, false);

		}
	}

	/**
	 * Animates the overlay out through StandardAnimator. It does nothing if the overlay wasn't
	 * found in the layout.
	 */
	public void hideOverlay(){
		if( overlayView != null){
			StandardAnimator.flyOutIfShownGone(overlayView, 3);
		}
	}

	// a screen id of "-1" hides and disables the go button
	public void updateGoButton(String id){
		// A null id throws NullPointerException here, before any visibility change.
		if(id.equals("-1")){
			goButton.setVisibility( View.GONE);
			goButton.setEnabled( false );
		}else{
			goButton.setVisibility( View.VISIBLE);
			goButton.setEnabled( true );

		}

	}

	/**
	 * Null or empty text, or a missing overlay, leaves everything unchanged. Otherwise the overlay
	 * is animated in and its text is replaced.
	 */
	public void showOverlayText(String text) {
		if( overlayView != null && !CommonUtilities.isNullOrEmpty(text)) {
			StandardAnimator.flyInIfHidden(overlayView, 1);
			overlayView.setText(text);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setData(Object b) throws SetDataException {
		MyApplication.logMessage("ByobCardViewCompact::setData()");
		// Null or non-ByobCard input is rejected before any view is touched.
		if( b == null || !(b instanceof ByobCard ))
			throw new SetDataException("ByobCardViewCompact needs a ByobCard object to set data");

		ByobCard card = (ByobCard) b;

		// setting basic fields
		titleView.setText(card.title);
		subtitleView.setText(card.subtitle);
		loadThumbnail(card.imageUrl);

		bindCard(card);
	}

	/**
	 * This replaces the forwarding listener set in init, so after this call go-button taps no
	 * longer reach the card's performClick.
	 */
	public void setGoButtonListener(OnClickListener listener){
		if( this.goButton != null ){
			goButton.setOnClickListener( listener);
		}
	}

	public interface ButtonListener {

	}
}
