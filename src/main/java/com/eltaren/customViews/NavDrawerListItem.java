/*
 * A navigation drawer row with an icon, a title and an optional expandable area beneath it.
 * setExpandedView supplies the area's content and enables expanding. expand, collapse and toggle
 * then show or hide that area while rotating the icon, and the expanded flag decides what toggle
 * does next. The row is its own bitmap callback, so a downloaded image arrives through onValue and
 * is shown by setImage.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class NavDrawerListItem extends FrameLayout implements
		ValueCallback<Bitmap> {

	FrameLayout expansionContainer;
	ImageView icon;
	CustomTextView titleText;

	Bitmap iconBitmap;

	View rootView;
	/**
	 * Records the last expand or collapse; toggle reads it to choose the next step.
	 */
	boolean expanded = false;
	/**
	 * Set only by setExpandedView when it gets a non-null view, and never cleared afterwards.
	 */
	boolean hasExpansion = false;

	public NavDrawerListItem(Context context) {
		super(context);
		initViews();
	}

	public NavDrawerListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		rootView = View.inflate(getContext(), R.layout.nav_drawer_list_item,
				this);

		titleText = (CustomTextView) rootView
				.findViewById(R.id.global_tv_nav_drawer_title);

		icon = (ImageView) rootView.findViewById(R.id.global_tv_nav_drawer_icon);

		expansionContainer = (FrameLayout) rootView.findViewById(R.id.drawer_item_fl_expansion);
	}

	public void expand() {
		MyApplication.logMessage("NavDrawerListItem::expand()");

		if (hasExpansion) {
			expansionContainer.setVisibility(View.VISIBLE);
			// Rotates the icon to -180 degrees; collapse animates it back to 0.
			icon.animate().rotation(-180).start();
			expanded = true;
		} else {
			MyApplication
					.logMessage("NavDrawerListItem::expand() no expansion present. Aborting.");
		}
	}

	@Override
	public void onValue(Bitmap value) {
		if (value != null) {
			setImage(value);
		}
	}

	/**
	 * Unlike expand, this always hides the area and resets the icon rotation, even when there is
	 * no expansion.
	 */
	public void collapse() {
		MyApplication.logMessage("NavDrawerListItem::collapse()");
		expansionContainer.setVisibility(View.GONE);
		icon.animate().rotation(0).start();
		expanded = false;
	}

	public void toggle() {
		if (expanded) {
			collapse();
		} else {
			expand();
		}
	}

	/**
	 * Holds only bitmaps that passed through setImage or onValue; setImageResource leaves it
	 * unchanged.
	 */
	public Bitmap getIcon() {
		return iconBitmap;
	}

	public void setExpandedView(View expandedView) {
		if (expandedView != null) {
			// Earlier expansion content is replaced rather than stacked.
			expansionContainer.removeAllViews();
			expansionContainer.addView(expandedView);
			hasExpansion = true;
		}
	}

	public void setImage(Bitmap bitmap) {
		if (icon != null) {
			iconBitmap = bitmap;
			icon.setImageBitmap(bitmap);
		}
	}

	public void setImageResource(int resId) {
		if (icon != null) {
			icon.setImageResource(resId);
		}
	}
	
	public void setImageUrl(String url){
		if(icon != null){
			// This row is passed as the callback, and its onValue shows any non-null bitmap it
			// receives.
			CommonUtilities.safelyDownLoadBitmap(url, null, this, null, true);
		}
	}

	public void setText(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}
}
