/*
 * A question card that is hidden until setText gets non-empty text, with a ToggleSwitchWidget as
 * its answer. The card registers itself as the widget's listener and forwards each toggle change
 * to a ValueCallback<Boolean>. getValue reads the widget's switch directly and returns false when
 * there is no widget.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.binding.ToggleListener;
import com.eltaren.models.TrueFalseCard;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.R;

/**
 * A boolean type question card. Invisible until populated with a question.
 */
public class TrueFalseCardView extends FrameLayout implements ToggleListener {

	View root;
	// text view references
	CustomTextView questionField;
	// toggle widget
	ToggleSwitchWidget toggleWidget;
	// callbacks
	ValueCallback<Boolean> callback;

	/**
	 * setChecked here can fire onToggleChanged, but no callback is set yet, so the model's initial
	 * value is not forwarded.
	 */
	public TrueFalseCardView(Context context, TrueFalseCard model) {
		super(context);
		initViews(context);
		// The toggle starts at the card's own answer.
		toggleWidget.setChecked(model.getValue());
	}

	public TrueFalseCardView(Context context, AttributeSet atts) {
		super(context, atts);
		initViews(context);
	}

	public TrueFalseCardView(Context context, AttributeSet atts,
			int defaultStyle) {
		super(context, atts, defaultStyle);
		initViews(context);
	}

	/**
	 * Returns null until initViews has inflated the layout.
	 */
	private View findChildView(int resourceId) {
		if (root != null) {
			return root.findViewById(resourceId);
		}
		return null;
	}

	/**
	 * root is this card itself, so hiding root hides the whole card.
	 */
	protected void initViews(Context context) {
		root = LinearLayout.inflate(context, R.layout.layout_card_true_false,
				this);
		// get references
		questionField = (CustomTextView) findChildView(
				R.id.boolean_card_ctv_question_field);
		toggleWidget = (ToggleSwitchWidget) findViewById(
				R.id.boolean_card_tsw_widget);
		// Without this registration, toggle changes would never reach the callback.
		toggleWidget.setListener(this);
		// default hidden
		root.setVisibility(View.GONE);
	}

	@Override
	public void onToggleChanged(ToggleSwitchWidget toggle, boolean isChecked) {
		if (callback != null) {
			callback.onValue(isChecked);
		}
	}

	/**
	 * Checked means the switch is on the right-label side.
	 */
	public boolean getValue() {
		if (toggleWidget != null) {
			return toggleWidget.isChecked();
		}
		return false;

	}

	/**
	 * @param callback
	 *            the callback to set
	 */
	public void setCallback(ValueCallback<Boolean> callback) {
		this.callback = callback;
	}

	public void setFieldValue(boolean value) {

	}

	/**
	 * should make visible also
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// Null or empty text leaves the card hidden.
		if (questionField != null && text != null && text.length() > 0) {
			questionField.setText(text);
			root.setVisibility(View.VISIBLE);
		}
	}

}
