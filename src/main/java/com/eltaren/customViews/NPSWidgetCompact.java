/*
 * Shows a titled row of numbered rating labels, 1 to max, and tracks which one the user tapped.
 * The label count comes from the max XML attribute or from setMax, and showLabels must run after
 * that to build one weighted, clickable label per rating. A tap turns the 1-based rating into a
 * 0-based selectedIndex. It then reports the rating to the registered callback and marks only the
 * matching child as selected. The whole widget stays hidden until setText receives a non-empty
 * title.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class NPSWidgetCompact extends FrameLayout {

	View rootView;
	CustomTextView titleText;

	LinearLayout labelContainer;

	int max;

	/**
	 * -1 means nothing is chosen, and getSelectedNpsRating then returns 0.
	 */
	int selectedIndex = -1;

	ValueCallback<Integer> callback;

	/**
	 * This constructor reads no attributes, so max stays 0 and showLabels builds nothing until
	 * setMax is called.
	 */
	public NPSWidgetCompact(Context context) {
		super(context);
		initViews(context);
	}

	public NPSWidgetCompact(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		readAttributes(attrs);
	}

	public NPSWidgetCompact(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		readAttributes(attrs);
	}

	/**
	 * Labels are numbered from 1, so tapping label 7 stores index 6, and the callback receives 7
	 * again.
	 */
	private void selectRating(int rating) {
		setNpsSelectedIndex(rating - 1);
	}

	private void readAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			try {
				TypedArray attributes = getContext().getTheme()
						.obtainStyledAttributes(attributeSet,
								R.styleable.NPSWidgetCompact, 0, 0);

				// max is read with a default of 10. If reading fails,
				// max keeps its field default of 0, and showLabels then builds no labels.
				max = attributes.getInt(R.styleable.NPSWidgetCompact_max, 10);
				attributes.recycle();
			} catch (Exception e) {
				MyApplication.logMessage("NPSWidgetCompact::getDataFromAttributeSet() Trouble getting data from AttributeSet : ");
				e.printStackTrace();
			}
		} else {
			MyApplication
					.logMessage("NPSWidgetCompact::getDataFromAttributeSet() input AttributeSet is null, avoiding");
		}
	}

	private View findRootViewById(int id) {
		View view = null;
		if (rootView != null) {
			view = rootView.findViewById(id);
		}
		return view;
	}

	/**
	 * Children are matched by position, so an index outside 0 to childCount-1, such as -1, leaves
	 * every label unselected.
	 */
	private void updateSelectedStates() {
		for (int i = 0; i < labelContainer.getChildCount(); i++) {
			View view = labelContainer.getChildAt(i);

			if (i == selectedIndex) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	protected NPSSelectorView createLabelView(int rating, int max) {
		NPSSelectorView labelView = new NPSSelectorView(getContext());
		// Each label has zero width and gets an equal share of the container width through its
		// weight; max 10 gives each label 0.1.
		float weight = 1f / max;

		MyApplication.logMessage("DialogGraphic::getSeekBarLabelTextView("
				+ rating + ", " + max + ") weight = " + weight);

		labelView.setLayoutParams(new LinearLayout.LayoutParams(0, YumistCart
				.dpToPx(48), weight));
		labelView.setClickable(true);
		labelView.setText(String.valueOf(rating));

		return labelView;
	}

	public void showLabels() {
		MyApplication.logMessage("NPSWidgetCompact::showSeekBarLabels() max = "
				+ max);

		// Clearing first lets showLabels run again, for example after setMax, without duplicating
		// labels.
		labelContainer.removeAllViews();

		for (int i = 0; i < max; i++) {
			// The rating is captured once per iteration, so each listener reports its own rating.
			final int rating = i + 1;
			MyApplication
					.logMessage("NPSWidgetCompact::showSeekBarLabels() Generating View #"
							+ rating);

			NPSSelectorView view = createLabelView(rating, max);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectRating(rating);
				}
			});

			labelContainer.addView(view);
		}
	}

	protected void initViews(Context context) {
		// With this widget as root, the inflater attaches the layout and returns this widget, so
		// rootView, findRootViewById and findViewById all search the same tree.
		rootView = LinearLayout.inflate(context,
				R.layout.layout_nps_widget, this);

		titleText = (CustomTextView) findRootViewById(R.id.nps_widget_ctv_title);
		labelContainer = (LinearLayout) findViewById(R.id.nps_widget_ll_container);

		// Only setText with a non-empty title makes the widget visible again.
		rootView.setVisibility(View.GONE);
	}

	public int getNpsSelectedIndex() {
		return selectedIndex;
	}

	public int getSelectedNpsRating() {
		return getNpsSelectedIndex() + 1;
	}

	public void setCallback(ValueCallback<Integer> callback) {
		this.callback = callback;
	}

	/**
	 * This only stores the count; labels that are already built don't change until showLabels runs
	 * again.
	 */
	public void setMax(int max) {
		this.max = max;
	}

	public void setNpsSelectedIndex(int npsSelectedIndex) {
		this.selectedIndex = npsSelectedIndex;

		// The callback fires before the label states are refreshed, and it fires even when the
		// same index is set again.
		if (this.callback != null) {
			callback.onValue(getSelectedNpsRating());
		}

		updateSelectedStates();
	}

	public void setText(String text) {
		if (titleText != null && text != null && text.length() > 0) {
			titleText.setText(text);
			rootView.setVisibility(View.VISIBLE);
		}
	}
}
