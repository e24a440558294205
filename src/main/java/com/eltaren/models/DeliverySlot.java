/*
 * Models one delivery time slot parsed from a server JSON object, with its label, timestamp, start
 * and end times, id and price multiplier. fromJSONArray turns an array into a list by calling
 * fromJSON per element and dropping the ones that come back null, and createView binds a slot to a
 * SlotItem view. The selected flag comes from the JSON "is_enabled" key, and each setSelected call
 * reports the new state to the single listener registered through setStateListener.
 */
package com.eltaren.models;

import android.content.Context;

import com.eltaren.customViews.SlotItem;
import com.eltaren.utilities.BooleanCallback;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliverySlot {
	private String text, timestamp, startTime, endTime;
	private int id;
	private float multiplier;
	private boolean selected = false;


	//notify when state changes
	private BooleanCallback stateListener;

	
	public DeliverySlot(String text, String timestamp, String startTime, String endTime, int id, float multiplier){
		this.multiplier = 1.0f;
		this.text = text;
		this.timestamp = timestamp;
		this.startTime = startTime;
		this.endTime = endTime;
		this.id = id;
		this.multiplier = multiplier;
	}

	public static DeliverySlot fromJSON(JSONObject json) {
		DeliverySlot toReturn = null;
		try {
			String text = json.getString("text");
			String timestamp = json.getString("timestamp");
			String startTime = json.getString("start_time");
			String endTime = json.getString("end_time");
			int id = json.getInt("id");

			// A missing "is_enabled" key counts as selected.
			boolean selected = json.optBoolean("is_enabled", true);
			// The default string "1.0f" still parses, since Float.parseFloat accepts a trailing f,
			// giving 1.0; a value such as "abc" falls back to 1.0 below.
			String multiplier = json.optString("multiplier","1.0f");
			float multiplierFloat;
			try{
				multiplierFloat = Float.parseFloat(multiplier);
			} catch (Exception e) {
				MyApplication.logMessage("TimeSlot::fromJSON() Couldn't parse multiplier, using 1.0");
				e.printStackTrace();
				multiplierFloat = 1.0f;
			}

			toReturn = new DeliverySlot(text, timestamp, startTime, endTime, id, multiplierFloat);
			// No listener can be registered on the new object yet, so this call only logs that the
			// callback is not set.
			toReturn.setSelected(selected);
		} catch (Exception e){
			MyApplication.logMessage("TimeSlot::fromJSON() Couldn't init TimeSlot");
			e.printStackTrace();
		}
		return toReturn;
	}

	public static ArrayList<DeliverySlot> fromJSONArray(JSONArray arr){
		MyApplication.logMessage("TimeSlot.fromJSONArray() input = "+arr);
		ArrayList<DeliverySlot> toReturn = new ArrayList<>();
		try {
			for(int i=0 ; i < arr.length() ; i++){
				// optJSONObject gives null for a non-object element; fromJSON then fails inside
				// its own try and returns null, so that element is skipped.
				DeliverySlot timeSlot = DeliverySlot.fromJSON(arr.optJSONObject(i));
				if(timeSlot != null){
					toReturn.add(timeSlot);
				}
			}
		} catch (Exception e){
			MyApplication.logMessage("TimeSlot.fromJSONArray() failed to parse items");
			e.printStackTrace();
		}
		return toReturn;
	}

	public SlotItem createView(Context ctx){
		SlotItem toReturn = null;
		try {
			toReturn = new SlotItem(ctx);
			toReturn.setData(this);
		} catch (Exception e) {
			e.printStackTrace();
			toReturn = null;
		}
		return toReturn;
	}
	
	public void setStateListener(BooleanCallback callback){
		this.stateListener = callback;
	}
	
	private void fireStateChangeCallback(boolean newState){
		if(this.stateListener != null){
			this.stateListener.onResult(newState);
		} else {
			MyApplication.logMessage("TimeSlot::fireStateChangeCallback("+newState+") callback not init yet. Not running it.");
		}
	}

	
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		// The listener is called before the field changes, so a listener that calls isSelected()
		// still sees the old value.
		this.fireStateChangeCallback(selected);
		this.selected = selected;
	}

	public float getMultiplier() {
		return multiplier;
	}

	public String getText() {
		return text;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public int getId() {
		return id;
	}
}
