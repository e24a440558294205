/*
 * Holds one free-text comment answer in a feedback form, read from JSON. The constructor takes the
 * key, prompt text, line count (2 when absent) and any prior value, then builds a TextWatcher.
 * createView wires that watcher into a CommentCardView, so each edit overwrites value and reports
 * it to the listener. getParams then puts the latest value under key. If a required JSON field is
 * missing, the exception is logged and the card keeps whatever fields were read before it.
 */
package com.eltaren.models;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.eltaren.customViews.CommentCardView;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentCard extends FeedbackCard {

	private String value = null;
	private int lines;
	TextWatcher textWatcher;
	private CommentCardView cardView;

	public CommentCard(JSONObject data) {
		super();
		type = "comment";

		try {
			key = data.getString("key");
			text = data.getString("text");
			lines = data.optInt("lines",2);
			value = data.optString("value");
			// Reached only when both getString calls succeed; otherwise textWatcher stays null and
			// createView passes null to the view.
			setupTextWatcher();
		} catch (Exception e) {
			MyApplication.logMessage("CommentCard::~constructor(JSONObject) couldn't create from JSON");
			e.printStackTrace();
		}
	}

	private void setupTextWatcher() {
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// value always holds the full current text, not the changed range, so getParams
				// returns what is on screen after the last edit.
				value = String.valueOf(s);
				notifyListener();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	public View createView(Context context) {
		cardView = new CommentCardView(context, this);
		cardView.setText(text);
		cardView.setFieldValue(value);
		cardView.setFieldLines(lines);
		cardView.setTextChangeListener(textWatcher);
		return cardView;
	}

	@Override
	public HashMap<String, String> getParams(HashMap<String, String> hashMap) {
		if (hashMap == null) {
			hashMap = new HashMap<String, String>();
		}
		hashMap.put(key, value);
		MyApplication.logMessage("CommentCard::getParam() hashmap = " + hashMap.toString());
		return hashMap;
	}

	@Override
	public boolean isValid() {
		// Any value counts as valid, including an empty or unset one.
		return true;
	}

	public int getLines() {
		return lines;
	}

	@Override
	protected void notifyListener() {
		if (listener != null) {
			// Both callbacks fire on every keystroke, onDismissed first and then onItemSelected
			// with the whole current text.
			listener.onDismissed();
			listener.onItemSelected(value);
		}
	}
}
