/*
 * Wraps a titled group of delivery slots parsed from JSON, and builds one only when it has a
 * non-empty display title and at least one slot that parsed.
 */
package com.eltaren.models;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlotParent {
	/**
	 * displayTitle starts as an empty string rather than null.
	 */
	String displayTitle = "", dialogMessage;
	ArrayList<DeliverySlot> slots;
	

	public static SlotParent fromJSON(JSONObject parent) {
		SlotParent toReturn = null;
		try {
			String displayTitle = parent.getString("display_title");
			String dialogMessage = parent.optString("dialog_message");
			JSONArray slots = parent.getJSONArray("slots");
			ArrayList<DeliverySlot> dSlots = null;
			// dSlots stays null for an empty array; both that case and an array whose slots all
			// fail to parse are rejected below.
			if(slots != null && slots.length()>0){
				dSlots = DeliverySlot.fromJSONArray(slots);
			}
			
			if(CommonUtilities.isNullOrEmpty(displayTitle))
				throw new Exception("Display string is null/empty, can't init SlotParent object");
			
			if(dSlots == null || dSlots.size() <= 0)
				throw new Exception("Slot list empty/null, can't init SlotParent object ");
			
			toReturn = new SlotParent();
			toReturn.setDisplayTitle(displayTitle);
			toReturn.setDialogMessage(dialogMessage);
			toReturn.setSlots(dSlots);
			
		} catch (Exception e){
			// Any failure, including a missing "display_title" or "slots" key, ends here and the
			// method returns null; the stack trace is not printed.
			MyApplication.logMessage("SlotParent::fromJSON() Failed to init SlotParent because "+e.getMessage());
		}
		return toReturn;
	}

	public String getDialogMessage() {
		return dialogMessage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public void setSlots(ArrayList<DeliverySlot> slots) {
		this.slots = slots;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public void setDisplayTitle(String displayTitle) {
		this.displayTitle = displayTitle;
	}

	public ArrayList<DeliverySlot> getSlots() {
		return slots;
	}
}
