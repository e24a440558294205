package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.R;

/**
 * Compact yes/no card with like and dislike buttons. It stays hidden until setText gives it a
 * question.
 */
public class TrueFalseCardCompact extends FrameLayout
		implements View.OnClickListener {

	View root;
	// text view references
	CustomTextView questionField;
	// image button referneces
	ImageButton dislikeButton, likeButton;
	ValueCallback<Boolean> callback;

	public TrueFalseCardCompact(Context context, AttributeSet atts) {
		super(context, atts);
		initViews(context);
	}

	public TrueFalseCardCompact(Context context, AttributeSet atts,
			int defaultStyle) {
		super(context, atts, defaultStyle);
		initViews(context);
	}

	/**
	 * finds a view under the inflated root, null if nothing is inflated yet
	 * 
	 * @param resourceId
	 * @return
	 */
	private View findChildView(int resourceId) {
		if (root != null) {
			return root.findViewById(resourceId);
		}
		return null;
	}

	/**
	 * will fire the attached callback
	 * 
	 * @param value
	 */
	private void notifyCallback(boolean value) {
		// Without a callback a click only changes which button is selected.
		if (callback != null) {
			callback.onValue(value);
		}
	}

	protected void initViews(Context context) {
		root = LinearLayout.inflate(context,
				R.layout.layout_card_true_false_compact, this);
		// get references
		questionField = (CustomTextView) findChildView(
				R.id.compact_boolean_ctv_question_field);
		// inflate returns this frame as root, so findViewById here searches the same tree as
		// findChildView.
		dislikeButton = (ImageButton) findViewById(
				R.id.compact_boolean_bb_dislike);
		likeButton = (ImageButton) findViewById(R.id.compact_boolean_bb_like);

		// set liteners
		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		// default hidden
		root.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// The callback runs before the selection changes, so it sees the previous selection.
			// Clicking the same button again reports the same value again.
			if (v.getId() == R.id.compact_boolean_bb_dislike) {
				// at this point send a callback that the value is false
				notifyCallback(false);
				likeButton.setSelected(false);
				dislikeButton.setSelected(true);
			} else if (v.getId() == R.id.compact_boolean_bb_like) {
				// send back a callback that the value is true
				notifyCallback(true);
				likeButton.setSelected(true);
				dislikeButton.setSelected(false);
			}
		}
	}

	/**
	 * @param callback
	 *          the callback to set
	 */
	public void setCallback(ValueCallback<Boolean> callback) {
		this.callback = callback;
	}

	/**
	 * should make visible also
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// Null or empty text leaves the card as it was, hidden if it was never set.
		if (questionField != null && text != null && text.length() > 0) {
			questionField.setText(text);
			root.setVisibility(View.VISIBLE);
		}
	}

}
