/*
 * Models buttons of a dialog that are parsed from a JSON array and rendered as RedButton views
 * sharing one row equally. parseJSONArray turns each array entry into a button whose id is its
 * array position, skipping entries that fromJSON cannot build. createButton makes the button its
 * own click handler. A click is forwarded, with the button itself, to the DialogButtonListener set
 * through setListener, so the receiver can read the action type and parameter.
 */
package com.eltaren.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltaren.customViews.RedButton;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogButton implements View.OnClickListener {
	String id;
	private String text, actionType, actionParam;
	private DialogButtonListener listener;

	public DialogButton(String id, String text, String actionType, String actionParam) {
		this.id = id;
		this.text = text;
		this.actionType = actionType;
		this.actionParam = actionParam;
	}

	public static LinearLayout.LayoutParams getLayoutParams(int length) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		// With zero width, the weights split the row: for length 3 each button gets 0.333. A
		// length of 0 gives an infinite weight, because this is float division.
		params.weight = 1.0f / length;
		MyApplication.logMessage("DialogButton::getLayoutParams(" + length + ") weight = " + params.weight);
		return params;
	}

	public static DialogButton fromJSON(String id, JSONObject data) {
		DialogButton button = null;
		try {
			// text and action_type are required, and a missing one makes this return null.
			// action_param falls back to "dismiss".
			button = new DialogButton(id, data.getString("text"), data.getString("action_type"), data.optString("action_param", "dismiss"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return button;
	}

	public static ArrayList<DialogButton> parseJSONArray(JSONArray data) {
		ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
		try {
			for (int i = 0; i < data.length(); i++) {
				// Ids follow the array index even when an earlier entry was skipped, so with entry
				// 1 malformed the ids run "0", "2".
				DialogButton button = DialogButton.fromJSON(String.valueOf(i), data.getJSONObject(i));
				if (button != null) {
					buttons.add(button);
				}
			}
		} catch (Exception e) {
			MyApplication.logMessage("DialogButton::parseJSONArray() failed to init array:");
			e.printStackTrace();
		}
		return buttons;
	}

	public RedButton createButton(Context context, int length) {
		RedButton button = new RedButton(context);
		button.setText(getText());
		button.setTextSize(12);
		button.setLayoutParams(getLayoutParams(length));
		button.setOnClickListener(this);
		return button;
	}

	public String getId() {
		return id;
	}

	public void setListener(DialogButtonListener listener) {
		this.listener = listener;
	}

	public String getActionParam() {
		return actionParam;
	}

	public String getText() {
		return text;
	}

	public String getActionType() {
		return actionType;
	}

	@Override
	public void onClick(View v) {
		// A click before setListener has been called is ignored.
		if (listener != null) {
			listener.onButtonClicked(this);
		}
	}

	public interface DialogButtonListener {
		public void onButtonClicked(DialogButton b);
	}
}
