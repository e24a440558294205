package com.eltaren.customViews;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.animation.FadeAnimator;
import com.eltaren.models.Cart;
import com.eltaren.models.DeliverySlot;
import com.eltaren.models.Dish;
import com.eltaren.models.Locality;
import com.eltaren.models.MenuData;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.PaymentActivity;
import com.eltaren.yumist.R;

/**
 * The cart's views are static fields bound by setActivity to one DrawerActivity. Only the last
 * bound activity is updated. Most methods dereference those fields without checks, so they need
 * setActivity first.
 */
public class YumistCart extends RelativeLayout {

	/**
	 * needed to get resources
	 */
	private static DrawerActivity activity;
	/**
	 * proceed button, its shown at the parent activity but it represents the
	 * cart
	 */
	private static FloatingActionButton proceedButton = null;
	/**
	 * Keeps track of which image the button should have, in case the button is
	 * killed, reloaded and etc, this value can help keep state
	 */
	private static int currentProceedIcon;

	/**
	 * progress bar shown next to the proceed button
	 */
	private static ProgressBar progressBar;

	private static TextView totalCostView;
	private static TextView discountView;
	private static TextView taxView;
	private static TextView multiplierView;
	private static LinearLayout multiplierRow;

	private static LinearLayout cartListContent;

	/**
	 * the cart list layout
	 */
	private static LinearLayout cartList;

	/**
	 * the scroll view around the cart list
	 */
	static ScrollView scrollView;

	/**
	 * the clear cart button
	 */
	static BorderlessButton clearCartButton;

	private static CustomTextView selectedSlotView;

	private static LinearLayout selectedSlotParent;

	private static CustomTextView cartCountField;

	RelativeLayout layout;

	private static YumistCart cartView;

	private static boolean isCartShownFlag = false;

	public YumistCart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public YumistCart(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The stored activity is passed along, so this needs setActivity first.
	 */
	public static int dpToPx(int dp) {
		return Dish.dpToPx(dp, activity);
	}

	/**
	 * Creates the cart row view for a dish and its quantity
	 * 
	 * @param context
	 * @param dish
	 * @param quantity
	 * @param multiplier
	 * @return
	 */
	public static CartListItemView createCartItemView(Context context, Dish dish,
			int quantity, float multiplier) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		String.format("%.2f", Double.valueOf((double) dish.price * quantity));
		CartListItemView cartItem = new CartListItemView(context, dish.name,
				"" + quantity);
		cartItem.setLayoutParams(params);
		return cartItem;
	}

	/**
	 * While refreshing resets the cartListView and the cart total
	 */
	public static void updateDisplay() {

		MyApplication.logMessage("YumistCart::updateDisplay()");

		// 1 refresh the list
		cartListContent.removeAllViews();
		DeliverySlot slot = Cart.getSelectedSlot();
		// 2 fetch the items in cart
		String[] keys = Cart.getDishIds();
		MyApplication.logMessage("YumistCart::updateDisplay() "
				+ "dish count = " + keys.length);

		// 3 create the view for each item and set add it to the LinearLayout
		Cart.totalCount = 0;
		for (String key : keys) {
			MenuData.getDish(key);
			Cart.totalCount += Cart.cartMap.get(key);
			if (Cart.totalCount == 0) {
				Cart.setCartEmpty(true);
			}
			// dishes with a zero quantity are not displayed
			int quantity = Cart.getDishQuantityOrFail(key);
			// Dishes with zero quantity get no row.
			if (quantity > 0) {

				// Without a selected slot the multiplier is 1.
				if (slot != null) {
					cartListContent.addView(createCartItemView(activity,
							MenuData.getDish(key),
							quantity,
							slot.getMultiplier()));
				} else {
					cartListContent.addView(createCartItemView(activity,
							MenuData.getDish(key),
							quantity,
							1));
				}
			}
		}

		MyApplication.logMessage("YumistCart::updateDisplay() "
				+ "total count = "
				+ Cart.getTotalCount() + " | "
				+ "Cartmap size = " + Cart.cartMap.size());
		setCartCount(Cart.getTotalCount());
		// An empty cart hides the proceed button and disables the cart toggle.
		if (Cart.isCartEmpty() == true) {
			activity.hideProceedFab();
			activity.disableCartToggle();
		} else {
			activity.showProceedFab();
			activity.enableCartToggle();
		}

		MyApplication.logMessage("YumistCart::updateDisplay() "
				+ "toShowNoOrderPossible = "
				+ Cart.isCheckoutEnabled());

		if (Cart.isCheckoutEnabled()) {
			Cart.onDishUpdated(Cart.slotsUnavailableMessage);
		}

		if (Cart.getSelectedSlot() != null) {
			MyApplication.logWithLevel("YumistCart::updateDisplay() "
					+ "selected slot = "
					+ Cart.getSelectedSlot().getText()
					+ "| has multipler = "
					+ Cart.getSelectedSlot().getMultiplier(),
					1);

		}

		// refresh the sold-out images
		Cart.showHideSoldOutImages(HomeSlidingTab.getScreenId());

	}

	/**
	 * Sets the icon and the click listener of the proceed button and remembers
	 * the icon resource
	 * 
	 * @param clickListener
	 * @param iconResource
	 */
	public static void setProceedButton(OnClickListener clickListener,
			int iconResource) {
		MyApplication.logWithLevel("in cart:set proceed button", 1);
		// Nothing happens until setActivity has found the button. The icon is remembered only if
		// setting it succeeded. The listener and enabling apply either way.
		if (proceedButton != null) {
			try {
				proceedButton.setImageResource(iconResource);
				// update current proceedIcon
				currentProceedIcon = iconResource;
			} catch (Exception e) {
				e.printStackTrace();
			}

			proceedButton.setOnClickListener(clickListener);
			proceedButton.setEnabled(true);
		} else {
			MyApplication.logWithLevel("in else log", 1);
		}

	}

	/**
	 * Stores the selected delivery slot in the Cart and shows it, or hides the
	 * slot display when the slot is null
	 */
	public static void selectSlot(DeliverySlot slot) {
		MyApplication.logMessage("YumistCart::selectSlot(" + slot + ")");
		// The slot is stored in Cart even when it is null, before the display changes.
		Cart.setSelectedSlot(slot);

		if (slot == null) {
			// hide the layout
			selectedSlotParent.setVisibility(View.GONE);
		} else {
			// show the layout
			selectedSlotParent.setVisibility(View.VISIBLE);
			selectedSlotView.setText(slot.getText());

			// hide the select slot panel
			activity.hideSlots();
			if(activity != null)
			{
				activity.checkAddonsAndProceed();
			}
		}
	}

	public static void hideProceedButton(boolean animate) {
		MyApplication.logMessage("Cart::hideProceedButton() animating views");
		if (proceedButton != null) {
			MyApplication.logMessage("Cart::hideProceedButton() proceedButton not null");
			// Disabled first so a tap during the hide animation does nothing.
			proceedButton.setEnabled(false);
			if (animate) {
				BubbleAnimator.hideBubble(proceedButton);
			} else {
				proceedButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * clears the cartlist display
	 */
	public static void clearCartList() {
		cartListContent.removeAllViews();
	}

	public static void clearTotalCost() {
		if (totalCostView != null) {
			totalCostView.setText("");
		}
	}

	/**
	 * tracks a cart event, logging instead of throwing on failure
	 * 
	 * @param actionResId
	 */
	private static void trackEvent(int actionResId) {
		try {
			MyApplication.sendEventHit(activity.getTrackingName(),
					activity.getString(actionResId),
					activity.getString(R.string.ga_label_cart));
		} catch (Exception e) {
			MyApplication.logMessage("YumistCart::trackEvent(" + actionResId + ")"
					+ " couldn't track event:");
			e.printStackTrace();
		}
	}

	/**
	 * clicking the cart background hides the cart
	 */
	static View.OnClickListener scrollClickListener = new View.OnClickListener() {
		// Shared by the cart background and the scroll content wrapper, so tapping either closes
		// the cart.
		@Override
		public void onClick(View v) {
			MyApplication.logMessage("YumCart:scroll view listner");
			// make it hide
			YumistCart.hideCart();
		}
	};

	/**
	 * toggles the cart, clears it and tracks the event
	 */
	static View.OnClickListener clearCartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cart is toggled before clearing. If it is open, this closes it.
			YumistCart.toggleCart();
			YumistCart.activity.clearCart();
			YumistCart.trackEvent(R.string.ga_action_clear_cart);
		}
	};

	/**
	 * This reflects only calls to showCart, hideCart and setIsCartShown, not the view's real
	 * visibility.
	 */
	public static boolean isCartShown() {
		return isCartShownFlag;
	}

	public static void toggleCart() {
		// if the cart is shown, hide it otherwise show the cart
		if (isCartShown()) {
			hideCart();
		} else {
			showCart();
		}
	}

	/**
	 * show the cart
	 */
	public static void showCart() {

		// On PaymentActivity the total cost bar is hidden while the cart shows. hideCart restores
		// it.
		if (PaymentActivity.class.isInstance(activity) == true) {
			// if current activity is PaymentActivity
			if (PaymentActivity.totalCostWrapper != null) {
				// and total cost wrapper has been set then
				if (PaymentActivity.totalCostWrapper.getVisibility() == View.VISIBLE) {
					// if its shown, hide that too

					PaymentActivity.totalCostWrapper.setVisibility(View.GONE);
				}
			}
		}
		// hide the slot changer options if shown so that we can see the cart
		activity.hideSlots();

		// close the drawer if open
		if (DrawerActivity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			MyApplication.logMessage("Cart;; drawer opened. Closing it");
			DrawerActivity.drawerLayout.closeDrawer(Gravity.RIGHT);
		}

		// if there is a valid cart view
		if (cartView != null) {
			// then fade it in
			FadeAnimator.fadeInIfHidden(cartView);
			setIsCartShown(true);
		}
	}

	/**
	 * hide the cart
	 */
	public static void hideCart() {

		if (PaymentActivity.class.isInstance(activity) == true) {
			// if current activity is PaymentActivity
			if (PaymentActivity.totalCostWrapper != null) {
				// and total cost wrapper has been set then
				if (PaymentActivity.totalCostWrapper.getVisibility() == View.GONE) {
					// if its hidden, show it again
					PaymentActivity.totalCostWrapper.setVisibility(View.VISIBLE);
				}
			}
		}

		if (cartView != null) {
			FadeAnimator.fadeOutIfShownGone(cartView);
			setIsCartShown(false);
		}
	}

	/**
	 * @param isCartShown
	 *          the isCartShown to set
	 */
	public static void setIsCartShown(boolean isCartShown) {
		isCartShownFlag = isCartShown;
	}

	public static int getCurrentProceedIconResource() {
		return currentProceedIcon;
	}

	/**
	 * @return the proceedButton
	 */
	public static FloatingActionButton getProceedButton() {
		return proceedButton;
	}

	/**
	 * Only designed to have one global locality for now
	 * 
	 * @return
	 */
	public static Locality getSelectedLocality() {

		MyApplication application = ((MyApplication) activity.getApplication());
		MyApplication.logMessage("YumistCart::getSelectedLocality() "
				+ "activity = "
				+ activity.getClass().getSimpleName()
				+ " selected Locality = "
				+ application.selectedLocality);
		return application.selectedLocality;

	}

	/**
	 * Shows the selected delivery time, or hides it when no slot is selected
	 */
	public static void showDeliveryTime() {
		MyApplication.logMessage("Cart.showDeliveryTime()");
		if (Cart.getSelectedSlot() != null) {
			MyApplication.logMessage("Cart.showDeliveryTime() showing"
					+ Cart.getSelectedSlot().getText());

			// if the whole thing is hidden show that first
			if (selectedSlotParent.getVisibility() == View.GONE) {
				selectedSlotParent.setVisibility(View.VISIBLE);
			}

			selectedSlotView.setText(Cart.getSelectedSlot().getText());

			// if the text is hidden than show that too
			if (selectedSlotView.getVisibility() == View.GONE) {
				selectedSlotView.setVisibility(View.VISIBLE);
			}

		} else {
			// if empty then set it off.
			MyApplication.logMessage("Cart.showDeliveryTime() hiding");
			hideDeliveryTime();
		}

	}

	/**
	 * @see #showDeliveryTime()
	 */
	public static void hideDeliveryTime() {
		selectedSlotParent.setVisibility(View.GONE);
	}

	public static void showProgress() {
		MyApplication.logMessage("Cart::showProgress()");
		// The proceed button is disabled and swapped for the progress bar. hideProgressShowButton
		// reverses both.
		if ((progressBar != null) && (proceedButton != null)) {
			proceedButton.setEnabled(false);
			BubbleAnimator.showBubble(progressBar);
			BubbleAnimator.hideBubble(proceedButton);
		} else {
			MyApplication.logMessage("Cart::showProgress() one of the two views is null");
		}
	}

	public static void hideProgressShowButton() {
		MyApplication.logMessage("Cart::hideProgressShowButton()");
		if ((progressBar != null) && (proceedButton != null)) {
			MyApplication.logMessage("Cart::hideProgressShowButton() animating views");
			proceedButton.setEnabled(true);
			BubbleAnimator.showBubble(proceedButton);
			BubbleAnimator.hideBubble(progressBar);
		} else {
			MyApplication.logMessage("Cart::hideProgressShowButton() "
					+ "one of the two views is null");
		}
	}

	public static void hideProgress() {
		MyApplication.logMessage("Cart::hideProgress()");
		if ((progressBar != null) && (proceedButton != null)) {
			MyApplication.logMessage("Cart::hideProgress() animating views");
			// Only the bar is hidden. The button stays as showProgress left it, disabled and
			// hidden.
			BubbleAnimator.hideBubble(progressBar);
		} else {
			MyApplication.logMessage("Cart::hideProgress() one of the two views is null");
		}
	}

	/**
	 * Wires the cart to the views of the given activity's layout, including the
	 * proceed button, and refreshes the display
	 */
	public static void setActivity(DrawerActivity activity) {
		MyApplication.logMessage("Cart::setActivity()");
		// Every lookup is in this activity's layout. The button, clear button, cart parent and
		// wrapper are dereferenced here, so each must exist.
		YumistCart.activity = activity;

		// get cart total view, it is in the cart xml but it is wired up here
		totalCostView = (TextView) YumistCart.activity
				.findViewById(R.id.global_ctv_cartlist_total_cost);
		cartListContent = (LinearLayout) YumistCart.activity
				.findViewById(R.id.global_ll_cart_list_content);
		multiplierRow = (LinearLayout) YumistCart.activity
				.findViewById(R.id.global_ll_cart_list_multiplier_row);
		discountView = (TextView) YumistCart.activity
				.findViewById(R.id.global_ctv_cartlist_discount);
		taxView = (TextView) YumistCart.activity
				.findViewById(R.id.global_ctv_cartlist_tax);
		// cartView is looked up in the activity, not taken from any YumistCart instance.
		cartView = (YumistCart) YumistCart.activity
				.findViewById(R.id.global_yc_cart_view);
		multiplierView = (TextView) YumistCart.activity
				.findViewById(R.id.global_ctv_cartlist_multiplier);
		// get the proceed button
		proceedButton = (FloatingActionButton) YumistCart.activity
				.findViewById(R.id.global_fab_proceed);
		// the proceed button progress bar
		progressBar = (ProgressBar) YumistCart.activity
				.findViewById(R.id.global_pb_progress);

		selectedSlotView = (CustomTextView) YumistCart.activity
				.findViewById(R.id.global_ctv_selected_slot);
		selectedSlotParent = (LinearLayout) YumistCart.activity
				.findViewById(R.id.global_ll_selected_slot_parent);

		clearCartButton = (BorderlessButton) YumistCart.activity
				.findViewById(R.id.clear_cart_tv);
		clearCartButton.setOnClickListener(clearCartListener);

		cartList = (LinearLayout) YumistCart.activity
				.findViewById(R.id.global_ll_cart_list);

		scrollView = (ScrollView) YumistCart.activity
				.findViewById(R.id.cart_scroll_view);

		RelativeLayout cartParent = (RelativeLayout) YumistCart.activity
				.findViewById(R.id.global_rl_cart_parent);

		// bring the cart, which is the background shadow to the front
		cartParent.bringToFront();
		// listener
		cartParent.setOnClickListener(scrollClickListener);

		LinearLayout scrollViewContentWrapper = (LinearLayout) cartParent
				.findViewById(R.id.cart_scoll_view_content_wrapper);
		scrollViewContentWrapper.setOnClickListener(scrollClickListener);

		// hide the button by default
		proceedButton.setVisibility(View.GONE);
		proceedButton.setEnabled(false);

		Cart.getCartMap();
		updateDisplay();

		setClearCartButtonVisibility(true);
	}

	/**
	 * Set the # of items in cart
	 * <p>
	 * If the value is zero or less the count field is hidden
	 * 
	 * @param count
	 *          number of items in cart
	 */
	public static void setCartCount(int count) {
		if (cartCountField != null) {
			cartCountField.getText();
			String newCount = count + "";
			cartCountField.setText(newCount);
			MyApplication.logMessage("YumCart:set cart count" + newCount);
			// hide the view if there are no items
			if (count <= 0) {
				MyApplication.logMessage("Cart::setCartCount(" + count + ")"
						+ " count <= 0, hiding count");
				BubbleAnimator.hideBubbleIfShown(cartCountField);
			} else {
				BubbleAnimator.showBubbleIfHidden(cartCountField);
			}

		} else {
			MyApplication.logMessage("Cart::setCartCount( " + count + " )"
					+ " fieldCartCount is null");
		}

	}

	/**
	 * clear cart is conditonally available so we set it on and off
	 * 
	 * @param visible
	 */
	public static void setClearCartButtonVisibility(boolean visible) {
		// INVISIBLE keeps the button's space, so the layout does not shift when it is toggled.
		int visibilityClass = (visible) ? View.VISIBLE : View.INVISIBLE;
		// show that we are enabled or pretend to be disabled
		clearCartButton.setVisibility(visibilityClass);
		clearCartButton.setEnabled(visible);
	}

	/**
	 * Set the field that shows the cart count, then refresh the display
	 * 
	 * @param fieldCartCount
	 */
	public static void setFieldCartCount(CustomTextView fieldCartCount) {
		MyApplication.logMessage("YumistCart::setFieldCartCount()");
		// The refresh needs the views bound by setActivity.
		cartCountField = fieldCartCount;
		// just do a global update
		updateDisplay();
	}

	/**
	 * This does not update currentProceedIcon, so getCurrentProceedIconResource keeps the last
	 * icon set through setProceedButton.
	 */
	public static void setProceedButtonIcon(int icon) {
		MyApplication.logMessage(
				"Cart::setProceedButtonIcon( " + icon + " )");
		if (proceedButton != null) {
			try {
				proceedButton.setImageResource(icon);
			} catch (Exception e) {
				MyApplication.logMessage("Cart::setProceedButtonIcon( " + icon + " )"
						+ " couldn't set image resource");
				e.printStackTrace();
			}
		} else {
			MyApplication.logMessage("Cart::setProceedButtonIcon( " + icon + " )"
					+ " proceedButton is null");
		}
	}

	/**
	 * sets the listener for the proceed button and enables it
	 * 
	 * @param onClickListener
	 */
	public static void setProceedButtonListener(
			OnClickListener onClickListener) {
		if (proceedButton != null) {
			proceedButton.setHapticFeedbackEnabled(true);
			proceedButton.setOnClickListener(onClickListener);
			proceedButton.setEnabled(true);
		}
	}

	public void initView(Context context) {
		// Only inflates. The static fields are bound in setActivity.
		layout = (RelativeLayout) inflate(context, R.layout.layout_yumist_cart, this);

	}


}
