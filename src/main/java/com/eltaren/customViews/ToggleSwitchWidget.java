/*
 * A composite view that inflates two label buttons and a SwitchCompat into itself. Clicking the
 * right label checks the switch and clicking the left label unchecks it. Every real change of the
 * switch, whether it comes from a label, a drag or setChecked, passes through onCheckedChanged to
 * fireCallback, which reports the new state to the one ToggleListener if one is set. The XML
 * constructor reads labels and colors only after initViews has cached the buttons, because the
 * setters skip null buttons.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.binding.ToggleListener;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

/**
 * A switch between two label buttons. Clicking a label moves the switch to
 * that side; every change of the switch is reported to the listener.
 */
public class ToggleSwitchWidget extends FrameLayout
		implements View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {

	/**
	 * Since the widget itself is passed as the inflate root, this is the widget, not a separate
	 * child.
	 */
	View layout;
	Button leftButton, rightButton;
	SwitchCompat toggleSwitch;

	ToggleListener listener;

	public ToggleSwitchWidget(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Expects to be inflated from xml
	 */
	public ToggleSwitchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initViews must run first, or setLabels and the color setters would find null buttons and
		// do nothing.
		initViews(context);
		readAttributes(attrs);
	}

	/**
	 * Inflate view from XML, get and cache references to the tree
	 * 
	 * @param context
	 */
	private void initViews(Context context) {

		// With a non-null root, inflate attaches the layout's views under this widget and returns
		// this widget.
		layout = LinearLayout.inflate(context,
				R.layout.layout_toggle_switch, this);

		// get references
		leftButton = (Button) layout.findViewById(R.id.toggle_bb_left);
		rightButton = (Button) layout.findViewById(R.id.toggle_bb_right);
		toggleSwitch = (SwitchCompat) layout
				.findViewById(R.id.toggle_swc_switch);

		// set listeners
		toggleSwitch.setOnCheckedChangeListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			try {
				// Both default style arguments are 0, so values come only from the XML attributes
				// and the theme.
				final TypedArray typedArray = getContext().getTheme()
						.obtainStyledAttributes(attrs,
								R.styleable.ToggleSwitchWidget,
								0,
								0);
				// get data
				String leftLabel = typedArray.getString(R.styleable.ToggleSwitchWidget_leftLabel);
				String rightLabel = typedArray.getString(R.styleable.ToggleSwitchWidget_rightLabel);
				// If either label is missing or empty, setLabels changes nothing and the layout's
				// own texts remain.
				setLabels(leftLabel, rightLabel);
				// Each color attribute that is left out falls back to this color.
				int defaultColor = getResources().getColor(R.color.base_text_1);
				int leftLabelColor = typedArray.getColor(R.styleable.ToggleSwitchWidget_leftLabelColor, defaultColor);
				int rightLabelColor = typedArray.getColor(R.styleable.ToggleSwitchWidget_rightLabelColor, defaultColor);
				typedArray.recycle();

				// set data
				setLeftLabelColor(leftLabelColor);
				setRightLabelColor(rightLabelColor);
			} catch (Exception e) {
				MyApplication.logMessage("ToggleSwitchWidget::"
						+ "getDataFromAttributeSet() "
						+ "Trouble getting data from AttributeSet : ");
				e.printStackTrace();
			}
		} else {
			MyApplication.logMessage("ToggleSwitchWidget::"
					+ "getDataFromAttributeSet() input AttributeSet is null,"
					+ " avoiding");
		}
	}

	/**
	 * Both labels must be non-null and non-empty, or nothing is set, including visibility.
	 */
	public void setLabels(String leftLabel, String rightLabel) {
		if (leftLabel != null && rightLabel != null && leftButton != null
				&& rightButton != null && leftLabel.length() > 0
				&& rightLabel.length() > 0) {
			leftButton.setText(leftLabel);
			rightButton.setText(rightLabel);
			setVisibility(VISIBLE);
		}
	}

	public boolean isChecked() {
		return toggleSwitch.isChecked();
	}

	/**
	 * Callback funciton, called by events here
	 */
	protected void fireCallback() {
		MyApplication.logMessage("ToggleSwitchWidget::fireCallback()");
		if (listener != null) {
			listener.onToggleChanged(this,
					toggleSwitch.isChecked());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		MyApplication.logMessage("ToggleSwitchWidget::onCheckedChanged() "
				+ "isChecked = " + isChecked);
		fireCallback();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// Any other view is ignored. Clicking the label whose side is already selected leaves
			// the state unchanged, so no callback fires.
			switch (v.getId()) {
			case R.id.toggle_bb_right:
				toggleSwitch.setChecked(true);
				break;
			case R.id.toggle_bb_left:
				toggleSwitch.setChecked(false);
				break;
			}
		}

	}

	/**
	 * If the value differs from the current state, this notifies the listener through
	 * onCheckedChanged.
	 */
	public void setChecked(boolean isChecked) {
		toggleSwitch.setChecked(isChecked);
	}

	public void setLeftLabelColor(int color) {
		if (leftButton != null) {
			leftButton.setTextColor(color);
		}
	}

	/**
	 * The widget holds a single listener, so a new one replaces the old, and null stops
	 * notifications.
	 */
	public void setListener(ToggleListener listener) {
		this.listener = listener;
	}

	public void setRightLabelColor(int color) {
		if (rightButton != null) {
			rightButton.setTextColor(color);
		}
	}

}
