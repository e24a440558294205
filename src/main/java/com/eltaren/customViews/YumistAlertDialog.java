/*
 * An AlertDialog with its own layout. The constructor inflates that layout, gives the window a
 * translucent black background, caches the title, message and buttons, and then fills in fixed
 * location-services texts. setTitle and setMessage are overridden so that they write into the
 * custom views. Any click opens the location settings when it is the positive button, and every
 * click then dismisses the dialog.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.eltaren.yumist.R;

/**
 * Dialog asking the user to turn on location services, with a button that
 * opens the location settings.
 */
public class YumistAlertDialog extends AlertDialog
		implements View.OnClickListener {

	/**
	 * Kept so that onClick can start the settings activity.
	 */
	Context context;

	BoldTextView titleView;

	CustomTextView messageView;

	RedButton positiveButton, negativeButton;

	public YumistAlertDialog(Context context) {
		super(context);
		this.context = context;
		try {
			// It is inflated without a parent so that setView can attach it as the dialog's
			// content.
			LinearLayout layout = (LinearLayout) LinearLayout.inflate(context,
					R.layout.alert_dialog,
					null);
			ColorDrawable cd = new ColorDrawable(Color.BLACK);
			// An alpha of 159 out of 255 gives a background about 62% opaque.
			cd.setAlpha(159);
			getWindow().setBackgroundDrawable(cd);
			setView(layout);
			// the heady words
			titleView = (BoldTextView) layout
					.findViewById(R.id.alert_btv_title);
			// the dialog details
			messageView = (CustomTextView) layout
					.findViewById(R.id.alert_ctv_message);
			// positive button
			positiveButton = (RedButton) layout
					.findViewById(R.id.alert_rb_button);
			negativeButton = (RedButton) layout
					.findViewById(R.id.alert_rb_button_cancel);
			positiveButton.setOnClickListener(this);
			negativeButton.setOnClickListener(this);

			// A missing title, message or positive button raises an exception here, and the catch
			// below handles it.
			if (titleView == null || messageView == null
					|| positiveButton == null) {
				throw new NullPointerException("one of the views "
						+ "inited to be null");
			}
			// These calls go through the overrides below, so the texts land in the custom views.
			setTitle("Location services disabled");
			setMessage("Your location settings are turned off. "
					+ "Please go to settings and turn on GPS.");
			setPositiveButtonText("Enable");
			setNegativeButtonText("Close");
			setCancelable(true);
		} catch (Exception e) {
			System.out.print("YumistAlertDialog.java exception ");
			e.printStackTrace();
		}
	}

	/**
	 * Routes the text to the custom message view instead of the built-in message area.
	 */
	@Override
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	public void setPositiveButtonText(CharSequence text) {
		positiveButton.setText(text);
	}

	public void setNegativeButtonText(CharSequence text) {
		negativeButton.setText(text);
	}

	@Override
	public void onClick(View view) {
		if (view == positiveButton && view != null) {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
		}
		// Every click also reaches the final dismiss, so the positive button both opens the
		// settings and closes the dialog.
		if (view == negativeButton && view != null) {
			dismiss();
		}
		dismiss();
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
}
