/*
 * A card that shows an offer's texts, an optional coupon code, an accent-coloured overlay and a
 * title image, and flips between a front and a rear face when tapped. Its drawing is clipped to an
 * inset rounded rectangle combined with a circle on each side. Those paths are static: they are
 * built on the first onDraw after any instance's initViews and are then reused by every card. A
 * tap calls flip, which advances the ViewFlipper; on SDK M and lower it also spins the card about
 * the X axis, and the animator listener blocks further taps until the spin ends.
 */
package com.eltaren.customViews;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.models.Offer;
import com.eltaren.models.tags.CopyTag;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class OfferCardView extends FrameLayout implements Animator.AnimatorListener,
		View.OnClickListener {

	/**
	 * Shared by all instances. initViews replaces these objects and clears pathsReady, so the next
	 * onDraw of any card rebuilds them from that canvas's clip bounds.
	 */
	static Path clipPath;
	static Path overlayPath;
	
	static Rect clipBounds;
	static RectF clipRect;
	
	static boolean pathsReady = false;

	/**
	 * Passed to the image loader together with hideImage; it fades the view in only if the view is
	 * currently hidden.
	 */
	static ValueCallback<ImageView> fadeInImage = new ValueCallback<ImageView>() {

		@Override
		public void onValue(ImageView value) {
			if (value != null) {
				FadeAnimator.fadeInIfHidden(value);
			}
		}
	};

	static ValueCallback<ImageView> hideImage = new ValueCallback<ImageView>() {

		@Override
		public void onValue(ImageView value) {
			if (value != null) {
				value.setVisibility(GONE);
			}
		}
	};

	/**
	 * Integer division: a height of 300 gives a radius of 20, and any height under 15 gives 0.
	 */
	protected static int getClipRadius(int height) {
		return (height / 15);
	}

	private void initClippingPath(Canvas canvas) {
		if (OfferCardView.pathsReady == false) {
			MyApplication.logMessage("OfferCardView::initClippingPathIfNeeded()");
			canvas.getClipBounds(clipBounds);

			// The rect is inset by r on every side. Bounds 400 wide and 300 tall give r 20, w 380
			// and h 280, so the rect runs from (20,20) to (380,280).
			int r = getClipRadius(clipBounds.height());
			float w = clipBounds.width() - r;
			float h = clipBounds.height() - r;

			MyApplication.logMessage("OfferCardView::initClippingPathIfNeeded() width      = "
					+ w);
			MyApplication.logMessage("OfferCardView::initClippingPathIfNeeded() height     = "
					+ h);

			MyApplication.logMessage("OfferCardView::initClippingPathIfNeeded() clipRadius = "
					+ r);

			// With even-odd filling, the areas where the added circles overlap the rect are left
			// out of the clip.
			OfferCardView.clipPath.setFillType(Path.FillType.EVEN_ODD);

			// Set up clip path
			clipRect.left = r;
			clipRect.top = r;
			clipRect.right = w;
			clipRect.bottom = h;

			OfferCardView.clipPath.addRoundRect(clipRect, r, r,
					Path.Direction.CW);

			// Add a circle on each side to the overlay path
			// The circles are centred on the rect's right and left edges at mid-height, (20+280)/2
			// = 150 in the example, with radius r.
			OfferCardView.overlayPath.addCircle(w, (r + h) / 2f, r,
					Path.Direction.CW);
			
			OfferCardView.overlayPath.addCircle(r, (h + r) / 2f, r,
					Path.Direction.CW);

			OfferCardView.overlayPath.setFillType(Path.FillType.INVERSE_WINDING);
			OfferCardView.clipPath.addPath(overlayPath);
			
			// paths are ready, no need to repeat it
			OfferCardView.pathsReady = true;
		}
	}

	private View findRootViewById(int id) {
		View view = null;
		if (rootView != null) {
			view = rootView.findViewById(id);
		}
		return view;
	}

	public void flip() {
		// The angle alternates between 0 and 360, so each flip is a full turn about the X axis
		// that ends with the card flat again.
		float angle = flipped ? 0 : 360;

		// The listener is set only here, so on later SDKs animating never becomes true and taps
		// are never blocked.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			animate().rotationX(angle)
					.setInterpolator(new OvershootInterpolator(1))
					.setDuration(800).setListener(this)
					.start();
		}

		// The face changes as soon as the animation starts, not partway through it.
		flipper.showNext();

		flipped = !flipped;
	}

	ViewFlipper flipper;

	protected void initViews(Context context) {
		rootView = LinearLayout.inflate(context, R.layout.layout_card_offer,
				this);

		discountText = (CustomTextView) findRootViewById(R.id.offer_card_ctv_discount);
		titleText = (CustomTextView) findRootViewById(R.id.offer_card_ctv_title);
		descriptionText = (CustomTextView) findRootViewById(R.id.offer_card_ctv_description);
		flipper = (ViewFlipper) findViewById(R.id.offer_card_vf_flipper);
		frontView = findRootViewById(R.id.offer_card_rl_front);
		imageView = (ImageView) findViewById(R.id.offer_card_iv_image);
		rearView = findRootViewById(R.id.offer_card_rl_rear);
		couponParent = findRootViewById(R.id.offer_card_ll_coupon_parent);
		overlayView = findRootViewById(R.id.offer_card_v_overlay);
		couponButton = (CouponButton) findViewById(R.id.offer_card_cb_coupon);

		setClickable(true);
		setOnClickListener(this);

		// ViewGroups skip onDraw by default; without this line the clip path would never be
		// applied.
		setWillNotDraw(false);

		clipPath = new Path();
		overlayPath = new Path();
		clipBounds = new Rect();
		clipRect = new RectF();
		pathsReady = false;
	}

	boolean flipped = false;

	public OfferCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public OfferCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	CustomTextView discountText;
	CustomTextView titleText;
	CustomTextView descriptionText;

	ImageView imageView;

	View frontView;
	View rearView;
	View couponParent;
	View overlayView;

	CouponButton couponButton;

	View rootView;

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/**
	 * True between animation start and end; onClick ignores taps during that time.
	 */
	boolean animating = false;

	@Override
	public void onAnimationStart(Animator animation) {
		animating = true;
	}

	@Override
	public void onClick(View v) {
		if (!animating) {
			flip();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MyApplication.logMessage("OfferCardView::onDraw() ");
		initClippingPath(canvas);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

	public void setData(Offer offer) {
		titleText.setText(offer.getTitle());
		descriptionText.setText(offer.getDescription());
		discountText.setText(offer.getDiscount());

		CopyTag copyTag = offer.getCopyTag();

		String couponCode = null;

		if (copyTag != null) {
			couponCode = copyTag.getCode();
		}

		// The coupon row appears only when the offer has a copy tag with a non-empty code.
		if (!CommonUtilities.isNullOrEmpty(couponCode)) {
			couponButton.setText(couponCode);
			couponParent.setVisibility(VISIBLE);
		} else {
			couponParent.setVisibility(GONE);
		}

		MyApplication
				.logMessage("OfferCardView::setData() overlay color = "
						+ offer.getAccentColor());

		// Color.parseColor throws on a string it cannot parse. That exception leaves setData after
		// the texts and the coupon row have already been set.
		overlayView.setBackgroundColor(Color.parseColor(offer
				.getAccentColor()));

		String imageUrl = offer.getTitleImage();

		// With no image URL nothing is loaded, so the image view keeps whatever it showed before.
		if (!CommonUtilities.isNullOrEmpty(imageUrl)) {
			CommonUtilities.safelyLoadImageWithOptions(imageView, imageUrl,
					hideImage, fadeInImage, null, true, false);
		}
	}
}
