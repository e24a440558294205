/*
 * A selectable card for one payment method, showing its name, an optional balance, a label, a
 * promo message, an action button and an icon chosen from the method's name. setData copies a
 * PaymentMethod into these views and sets the card's enabled state and visibility from it. The
 * balance can also be driven on its own: showLoadingBalance starts a blinking loading text, and
 * showBalance or showBalanceText replaces it and stops the blink. Enabling the card also enables
 * its action button, and selecting it plays a gentle bubble animation.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.animation.FadeAnimator;
import com.eltaren.models.PaymentMethod;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class PaymentMethodView extends FrameLayout {

	FrameLayout contentView;

	CustomTextView nameText;
	CustomTextView balanceText;

	LinearLayout promoContainer;
	CustomTextView promoText;
	
	CustomTextView labelText;

	ImageView selectedIcon;

	Button actionButton;

	PaymentMethod paymentMethod;
	private float elevation;
	private int backgroundRes = R.drawable.selector_payment_method;

	private float baseAlpha;
	private float horizontalMargin;
	private float verticalMargin;

	public PaymentMethodView(Context context) {
		super(context);
		initViews(context);
	}

	public PaymentMethodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(final Context context) {
		// With this view as root, the inflater returns this view, so contentView is the card
		// itself and its lookups search the card's own children.
		View inflatedView = FrameLayout.inflate(context, R.layout.layout_payment_method, this);

		contentView = (FrameLayout) inflatedView;

		nameText = (CustomTextView) contentView
				.findViewById(R.id.payment_method_ctv_method_name);
		
		labelText = (CustomTextView) contentView
				.findViewById(R.id.payment_method_ctv_label);

		balanceText = (CustomTextView) contentView
				.findViewById(R.id.payment_method_ctv_balance);

		promoText = (CustomTextView) contentView
				.findViewById(R.id.payment_method_ctv_promo);
		
		promoContainer = (LinearLayout) contentView
				.findViewById(R.id.payment_method_ll_promo_parent);

		actionButton = (Button) contentView.findViewById(R.id.payment_method_ib_action);

		selectedIcon = (ImageView) contentView.findViewById(R.id.payment_method_v_selected);

		setClickable(true);

		Resources res = getResources();

		elevation = res.getDimension(R.dimen.global_z_gentle_float);
		baseAlpha = 0;
		horizontalMargin = res.getDimension(R.dimen.global_card_margin_horizontal);
		verticalMargin = res.getDimension(R.dimen.global_card_margin_vertical);

		// The card assigns its own full-width, wrap-content params, with horizontal and vertical
		// margins taken from dimension resources and truncated to whole pixels.
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		MyApplication.logMessage("PaymentMethodView::init() marginVertical = "
				+ verticalMargin + " | marginHorizontal = " + horizontalMargin);

		((FrameLayout.LayoutParams) params).setMargins((int) horizontalMargin,
				(int) verticalMargin, (int) horizontalMargin, (int) verticalMargin);

		setLayoutParams(params);

		setBackgroundResource(backgroundRes);
	}

	/**
	 * Maps a method name to its icon and falls back to the rupee icon for any name not listed. A
	 * null name throws, because a string switch calls hashCode on it.
	 */
	private static int iconForMethod(String method) {
		int icon;

		switch (method) {
		case "COD":
			icon = R.drawable.ic_cash;
			break;

		case "PAYTM":
			icon = R.drawable.ic_paytm_logo;
			break;

		case "YUMCASH":
			icon = R.drawable.ic_yum_cash;
			break;

		case "RAZORPAY":
			icon = R.drawable.ic_online;
			break;

		default:
			icon = R.drawable.ic_rupee_tinted;
		}
		return icon;
	}

	/**
	 * The blink keeps running until showBalance or showBalanceText clears it.
	 */
	public void showLoadingBalance() {
		balanceText.setVisibility(View.VISIBLE);
		balanceText.setText("Loading balance");
		balanceText.setAnimation(FadeAnimator.getBlinkAnimation());
		balanceText.startAnimation(FadeAnimator.getBlinkAnimation());
	}

	public void showBalance(float balance) {
		String balanceText;

		// Zero and positive amounts are formatted as currency, and any negative amount is shown as
		// "--"; for example, -1 shows "--".
		if (balance >= 0) {
			balanceText = CommonUtilities.formatCurrency(balance);
		} else {
			balanceText = "--";
		}

		this.balanceText.setText(balanceText);
		this.balanceText.setVisibility(VISIBLE);

		this.balanceText.clearAnimation();
	}

	public void showBalanceText(String balanceText) {
		this.balanceText.setText(balanceText);
		this.balanceText.setVisibility(VISIBLE);

		this.balanceText.clearAnimation();
	}

	public void hidePromo() {
		promoContainer.setVisibility(View.GONE);
	}
	
	public void showLabel(String label) {
		// Null or empty input only logs a message, so a label shown earlier stays visible.
		if (label != null && label.length() > 0) {
			this.labelText.setText(label);
			labelText.setVisibility(View.VISIBLE);
		} else {
			MyApplication.logMessage("PaymentMethodView::showLabel(" + label
					+ ") null input, can't show label");
		}
	}

	public void showPromo(String promoMessage) {
		// Null or empty input only logs a message, so the promo container keeps its earlier
		// visibility and text.
		if (promoMessage != null && promoMessage.length() > 0) {
			this.promoText.setText(promoMessage);
			
			promoContainer.setVisibility(View.VISIBLE);
		} else {
			MyApplication.logMessage("PaymentMethodView::showPromo("
					+ promoMessage + ") null input, can't show promo");
		}
	}

	public void setData(final PaymentMethod paymentMethod) {
		// Null input returns early and leaves every view as the previous call set it.
		if (paymentMethod == null) {
			MyApplication
					.logMessage("PaymentMethod::PaymentMethodView::setData()"
							+ " parameter is null, can't set data");
			return;
		}

		this.paymentMethod = paymentMethod;

		nameText.setText(paymentMethod.getDisplayName());

		if (paymentMethod.isBalanceSet()) {
			balanceText.setText(CommonUtilities.formatCurrency(paymentMethod
					.getBalance()));
			balanceText.setVisibility(View.VISIBLE);
		} else {
			balanceText.setVisibility(View.GONE);
		}

		if (paymentMethod.isActionSet()) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(paymentMethod.getActionText());
			// The listener reads the action on each tap, from the method captured when setData was
			// called.
			actionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Runnable action = paymentMethod.getAction();

					action.run();
				}
			});
		} else {
			actionButton.setVisibility(View.GONE);
		}

		// A promo is shown only for a ready method; if a ready method has an empty message, the
		// promo container stays as it was.
		if (paymentMethod.isReady()) {
			showPromo(paymentMethod.getPromoMessage());
		} else {
			hidePromo();
		}
		
		String label = paymentMethod.getLabelText();
		showLabel(label);

		setEnabled(paymentMethod.isAvailable());
		actionButton.setEnabled(paymentMethod.isAvailable());
		setVisible(paymentMethod.isVisible());
		selectedIcon.setImageResource(iconForMethod(paymentMethod.getName()));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		actionButton.setEnabled(enabled);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if (selected) {
			// Only selecting triggers the bubble; deselecting just clears the selected state.
			BubbleAnimator.bubbleGently(this);
		}
	}

	public void setVisible(boolean visible) {
		MyApplication.logMessage("PaymentMethodView::setVisible(" + visible
				+ ")");

		// Hidden cards use GONE, so they take up no layout space.
		int visibility = visible ? VISIBLE : GONE;

		MyApplication.logMessage("PaymentMethodView::setVisible(" + visible
				+ ") visibility = " + visibility);

		setVisibility(visibility);
	}
}
