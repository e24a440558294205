package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

/**
 * Tooltip with an arrow and a text, shown and hidden with fades.
 */
public class ToolTip extends LinearLayout {

	View root;
	View arrowView;
	TextView textView;

	/**
	 * For inflating in java or java like constructs
	 */
	public ToolTip(Context context) {
		super(context);
		initViews(context);
	}

	public ToolTip(Context context, AttributeSet atts) {
		super(context, atts);
		initViews(context);
	}

	private void initViews(Context context) {
		root = inflate(context, R.layout.layout_tooltip, this);
		// get references
		arrowView = root.findViewById(R.id.tooltip_v_arrow);
		textView = (TextView) root.findViewById(R.id.tooltip_ctv_text);
	}

	public void show() {
		FadeAnimator.fadeInIfHidden(this);
	}

	/**
	 * Centers the tooltip horizontally on the given x position.
	 * 
	 * @param x
	 *          - the x position of the view below
	 */
	public void placeAbove(int x) {
		float eightDp = YumistCart.dpToPx(8);
		float y = getHeight() / 2;
		// Puts the tooltip's middle on x. Width 200 and x 300 give a left edge of 200. Before the
		// first layout the width is 0, so the left edge lands on x.
		float placedX = (getWidth() / 2) * -1 + x;
		// The current y is kept, so only the horizontal position changes.
		y = getY();
		MyApplication.logMessage("ToolTip::placeAbove() x = " + placedX + " | y = "
				+ y);
		setX(placedX);
		setY(y);
	}

	public void hide() {
		FadeAnimator.fadeOutIfShownGone(this);
	}

	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}

}
