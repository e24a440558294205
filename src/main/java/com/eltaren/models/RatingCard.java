/*
 * Builds a rating feedback card from JSON, creates its RatingCardView, and reports the user's
 * rating to the listener inherited from FeedbackCard. The card counts as valid only after
 * setRating has been called, and getParams then writes the rating under the card's key.
 */
package com.eltaren.models;

import android.content.Context;
import android.view.View;

import com.eltaren.customViews.RatingCardView;
import com.eltaren.yumist.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class RatingCard extends FeedbackCard {
	private float rating;
	private boolean rated = false;
	private RatingCardView view;
	
	/**
	 * A missing "key" or "text" is logged, yet the card is still constructed with those fields not
	 * assigned here; an unparseable "value" becomes 0.
	 */
	public RatingCard(JSONObject data){
		super();
		this.type = "rating";
		try {
			this.key = data.getString("key");
			this.text = data.getString("text");
			String rating = data.optString("value", "0.0");
			try {
				this.rating = Float.parseFloat(rating);
			} catch (Exception e){
				MyApplication.logMessage("RatingCard::~constructor(JSONObject) couldn't parse float. Setting 0f");
				this.rating = 0f;
			}
		} catch (Exception e){
			MyApplication.logMessage("RatingCard::~constructor(JSONObject) couldn't create from JSON");
			e.printStackTrace();
		}
	}

	@Override
	public View createView(Context ctx) {
		this.view = new RatingCardView(ctx, this);
		this.view.setText(this.text);
		this.view.setFieldValue(this.rating);
		return this.view;
	}



	public void setRating(float rating) {
		this.rated = true;
		this.rating = rating;
		notifyListener();
	}
	
	@Override
	protected void notifyListener(){
		if(this.listener != null){
			this.listener.onScaleChanged(this.rating);
			// Each rating change both reports the value and dismisses the card, in that order.
			this.listener.onDismissed();
		}
	}

	@Override
	public boolean isValid() {
		// A rating preloaded from JSON does not count; only setRating sets rated.
		return this.rated;
	}

	@Override
	public HashMap<String, String> getParams(HashMap<String, String> params) {
		if(params == null){
			params = new HashMap<>();
		}

		// Example: a rating of 4.5 under key "food" is stored as the string "4.5".
		params.put(this.key, ""+this.rating);
		MyApplication.logMessage("RatingCard::getParam() hashmap = "+params);
		return params;
	}
}
