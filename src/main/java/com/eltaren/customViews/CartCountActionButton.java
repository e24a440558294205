/*
 * Wraps the cart-counter layout in a FrameLayout. The inner button toggles the cart through
 * YumistCart.toggleCart, and getFieldCartCount exposes the count text view for callers to update.
 * If the layout lacks the button, the constructor only logs.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class CartCountActionButton extends FrameLayout {
	View container;
	CustomTextView cartCount;
	ImageButton showCartButton;

	public CartCountActionButton(Context context) {
		super(context);
		container = inflate(getContext(), R.layout.layout_cart_counter, this );

		cartCount = (CustomTextView) container.findViewById(R.id.global_ctv_cart_count);
		showCartButton = (ImageButton) container.findViewById(R.id.global_ib_show_cart);
		if( showCartButton != null ) {
			showCartButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication.logMessage("CartCountActionButton::cartToggleButton::onClick()");
					YumistCart.toggleCart();
				}
			});
		} else {
			MyApplication.logMessage("CartCountActionButton::~constructor(Context) cartToggleButton is null");
		}
	}

	public CustomTextView getFieldCartCount() {
		return cartCount;
	}

	/**
	 * The enabled state is passed on to the inner button, which is the part that actually receives
	 * taps. Disabling the frame alone would not stop it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		showCartButton.setEnabled(enabled);
	}
}
