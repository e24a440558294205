/*
 * Holds one yes/no feedback question parsed from JSON and connects it to a TrueFalseCardView. The
 * view reports each answer through onValue, which stores the value and tells the listener.
 * getParams then adds the answer under the card's key.
 */
package com.eltaren.models;

import android.content.Context;
import android.view.View;

import com.eltaren.customViews.TrueFalseCardView;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class TrueFalseCard extends FeedbackCard implements ValueCallback<Boolean> {

	private boolean value;
	private TrueFalseCardView cardView;

	public TrueFalseCard(JSONObject cardObj) {

		type = "comment";

		try {
			key = cardObj.getString("key");
			text = cardObj.getString("text");
			value = cardObj.optBoolean("value") ; //defaults to false
		} catch (Exception ex) {
			MyApplication.logMessage("TrueFalseCard::~constructor(JSONObject) couldn't create from JSON");
			ex.printStackTrace();
		}
	}

	@Override
	public View createView(Context context) {
		cardView = new TrueFalseCardView(context,this);
		cardView.setText(text);
		cardView.setCallback(this);
		return cardView;
	}

	@Override
	public HashMap<String, String> getParams(HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<String,String>();
		}
		// Stores "true" or "false" as text. getValue prefers the live view's state once createView
		// has run, and otherwise uses the value read from JSON.
		params.put(key,String.valueOf(getValue()));
		MyApplication.logMessage("TrueFalseCard::getParam() hashmap = "+params.toString());
		return params;
	}

	@Override
	public void onValue(Boolean value) {
		MyApplication.logMessage("TrueFalseCard::run("+value+") callback from cardView");
		this.value = value;
		notifyListener();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	protected void notifyListener() {
		// Listeners get onDismissed first, then onToggled with the new value.
		if (null != listener) {
			listener.onDismissed();
			listener.onToggled(value);
		}
	}

	public boolean getValue() {
   		return null != cardView ? cardView.getValue() : value;
	}
}
