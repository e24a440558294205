/*
 * Runs a full-screen overlay inside a DrawerActivity layout that has two bodies: a graphic one
 * (image, two texts, optional button) and a text one. The constructor looks up every view once
 * from the activity, so the activity's content view must already hold these ids. The show methods
 * fill the graphic body, hide the text body, and reveal the parent while the activity's proceed
 * fab is hidden. dismissOverlay and dismissOverlayGraphic each hide the parent again, but they
 * differ in what else they restore.
 */
package com.eltaren.yumist;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.RedButton;
import com.eltaren.models.Cart;

class OverlayHelper {

	private RelativeLayout overlayParent;
	public LinearLayout graphicOverlay;
	public LinearLayout textOverlay;
	private ImageView graphicImage;
	private CustomTextView 
	graphicTextTop
	, graphicTextBottom
	, textOverlayText
	, textOverlayDismissHint;

	private RedButton overlayButton;
	
	/**
	 * noOpClickListener is attached to the overlay parent in the constructor. dismissClickListener
	 * only wraps dismissOverlay, for a caller that wants a tap to close the overlay.
	 */
	private OnClickListener noOpClickListener;
	private OnClickListener dismissClickListener;
	private DrawerActivity activity;
	public OverlayHelper(DrawerActivity activity) {
		this.activity = activity;
		overlayParent = (RelativeLayout) findViewById(R.id.global_rl_overlay);
		graphicOverlay = (LinearLayout) findViewById(R.id.global_ll_graphic_overlay);
		textOverlay = (LinearLayout) findViewById(R.id.global_ll_text_overlay);

		graphicImage = (ImageView) findViewById(R.id.global_iv_graphic_overlay_image);
		
		overlayButton = (RedButton) findViewById(R.id.graphic_rb_button);
		
		graphicTextTop = (CustomTextView) findViewById(R.id.global_ctv_graphic_overlay_text_top);
		graphicTextBottom = (CustomTextView) findViewById(R.id.global_ctv_graphic_overlay_text_bottom);
		textOverlayText = (CustomTextView) findViewById(R.id.global_ctv_text_overlay_text);
		textOverlayDismissHint = (CustomTextView) findViewById(R.id.global_ctv_text_overlay_dismiss_hint);

		noOpClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Do nothing
			}
		};
		
		dismissClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOverlay();
			}
		};

		// CLick just does nothing.. Otherwise it goes through as a click to the underlying elements.
		try {
			// If global_rl_overlay is not in the layout, overlayParent is null and this call
			// throws a NullPointerException. The catch prints it, so construction still finishes
			// and the later null checks on overlayParent take over.
			overlayParent.setOnClickListener(noOpClickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null when activity is null or the id is not in the current layout. Callers
	 * cast the result without checking.
	 */
	private final View findViewById(int viewId) {
		View target = null;
		if (activity != null) {
			target = activity.findViewById(viewId);
		} else {
			MyApplication.logMessage("OverlayHelper::findViewById() activity is null");
		}
		
		return target;
		
	}

	/**
	 * The proceed fab is hidden while the overlay shows. dismissOverlay brings it back only when
	 * the cart is not empty.
	 */
	private void showOverlay() {
		if (overlayParent != null) {
			overlayParent.setVisibility(View.VISIBLE);

			if (activity != null)
				activity.hideProceedFab();

		}
	}
	/**
	 * Null-guarded like hideGraphicOverlayBody, so a layout without the text body only skips the
	 * step.
	 */
	private void hideTextOverlayBody() {
		MyApplication.logMessage("OverlayHelper::hideTextOverlayBody()");
		if (textOverlay != null) {
			textOverlay.setVisibility(View.GONE);
		}
	}

	private void hideGraphicOverlayBody() {
		MyApplication.logMessage("OverlayHelper::hideGraphicOverlayBody()");
		if (graphicOverlay != null) {
			graphicOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * This restores the fab. dismissOverlayGraphic does not restore it, but does hide the graphic
	 * body.
	 */
	public void dismissOverlay() {
		if (overlayParent != null) {
			overlayParent.setVisibility(View.GONE);
			if (activity != null) {
				// The overlay is now gone. Show the fab if the cart is not empty
				if (!Cart.isCartEmpty()) {
					activity.showProceedFab();
				}
			}
			MyApplication.logWithLevel("DrawerActivity::OverlayHelper::dismissOverlay() Overlay visibility = " + overlayParent.getVisibility(), 1);
		}
	}

	public void showGraphicOverlay(int resourceId, String staticMessage,
			String infoText) {
		
		// Log this shit
		MyApplication.logMessage("OverlayHelper::showGraphicOverlay() message : \"" + staticMessage +", " + infoText +"\"");
		
		// Unlike showOverlay, these calls have no null checks. Every graphic view must therefore
		// have been found in the constructor.
		graphicImage.setImageResource(resourceId);

		graphicTextTop.setText(staticMessage);
		graphicTextBottom.setText(infoText);
		
		// The graphic body is made visible and the text body hidden, so only one body shows. The
		// background is set before showOverlay reveals the parent.
		graphicOverlay.setVisibility(View.VISIBLE);
		overlayParent.setBackgroundResource(R.color.base_background_1);

		hideTextOverlayBody();
		showOverlay();
	}

	public void showGraphicOverlayWithButton(int resourceId, String staticMessage,
			String infoText, String buttonMessage, OnClickListener buttonListener) {
		
		// Log this shit
		MyApplication.logMessage("OverlayHelper::showGraphicOverlay() message : \"" + staticMessage +", " + infoText +"\"");
		
		graphicImage.setImageResource(resourceId);

		graphicTextTop.setText(staticMessage);
		graphicTextBottom.setText(infoText);
		
		// The button is shown and wired first, then hidden again when buttonListener is null. With
		// a null listener the label is still set, but the button stays GONE.
		overlayButton.setVisibility(View.VISIBLE);
		overlayButton.setText(buttonMessage);
		overlayButton.setOnClickListener(buttonListener);
		
		if (buttonListener == null) {
			overlayButton.setVisibility(View.GONE);
		}
		
		graphicOverlay.setVisibility(View.VISIBLE);
		overlayParent.setBackgroundResource(R.color.base_background_1);

		hideTextOverlayBody();
		showOverlay();
	}

	/**
	 * Hides the graphic body even when overlayParent is null. It never calls showProceedFab, so
	 * the fab stays hidden until dismissOverlay runs.
	 */
	public void dismissOverlayGraphic() {
		
		MyApplication.logMessage("DrawerActivity::dismissOverlayGraphic()");

		if (overlayParent != null) {
			MyApplication.logMessage("DrawerActivity::dismissOverlayGraphic() overlayParent isn't null. ");
			overlayParent.setVisibility(View.GONE);
		} else {
			MyApplication.logMessage("DrawerActivity::dismissOverlayGraphic() overlayParent is null. ");
		}
		hideGraphicOverlayBody();
		
	}
}
