/*
 * Abstract base of feedback form cards. fromJSON picks the subclass from the "type" field. Each
 * card builds its own view, adds its answer to a shared parameter map under its key, validates
 * itself and reports changes to the ValueCallback registered through setListener.
 */
package com.eltaren.models;

import android.content.Context;
import android.view.View;

import com.eltaren.binding.ValueCallback;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class FeedbackCard {

	ValueCallback listener;
	protected String text;
	protected String type;
	protected String key;

	public static FeedbackCard fromJSON(JSONObject data) {
		FeedbackCard card = null;
		try {
			String cardType = data.getString("type");
			// An unknown type, or any exception while a subclass is built, leaves card null, and
			// null is returned.
			switch (cardType) {
				case "rating":
					card = new RatingCard(data);
					break;
				case "boolean":
					card = new TrueFalseCard(data);
					break;
				case "comment":
					card = new CommentCard(data);
					break;
			}
		} catch (Exception e) {
			MyApplication.logMessage("FeedbackCard::tryToGetCardFromJSONObject() failed to load FeedbackCard. The JSON might be corrupted.");
			e.printStackTrace();
		}
		return card;
	}

	protected abstract void notifyListener();

	public abstract View createView(Context context);

	/**
	 * Cards add their own entry to the given map, so several cards can fill one map. CommentCard
	 * creates a new map when it is given null.
	 */
	public abstract HashMap<String, String> getParams(HashMap<String, String> map);

	public abstract boolean isValid();

	public void setListener(ValueCallback listener) {
		this.listener = listener;
	}
}
