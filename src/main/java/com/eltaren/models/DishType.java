/*
 * Immutable description of a dish category read from JSON. MenuData uses its id and limit to seed
 * Cart's per-type counts and limits. fromJSON turns a JSONException into an unchecked
 * IllegalArgumentException that carries the original as its cause.
 */
package com.eltaren.models;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DishType {
	private String id, name, groupId, tabId;
	private int limit, screenId;
	private boolean required;
	private double multiplier;

	public DishType(String id, String name, int limit, double multiplier, int screenId, boolean required, String tabId, String groupId) {
		this.id = id;
		this.name = name;
		this.limit = limit;
		this.multiplier = multiplier;
		this.screenId = screenId;
		this.required = required;
		this.tabId = tabId;
		this.groupId = groupId;

	}

	public static DishType fromJSON(JSONObject data) {
		MyApplication.logMessage("DishType::fromJSON() input = " + data);
		DishType type;
		try {
			// id, name, limit, screen_id and group_id are required. multiplier_scale defaults to
			// 0. required is an int flag defaulting to 0 and is converted to a boolean. tab_id is
			// optional.
			type = new DishType(data.getString("id"), data.getString("name"), data.getInt("limit"), data.optDouble("multiplier_scale", 0),
					data.getInt("screen_id"), CommonUtilities.getBooleanFromInt(data.optInt("required", 0)), data.optString("tab_id"),
					data.getString("group_id"));
		} catch (JSONException e) {
			IllegalArgumentException failure = new IllegalArgumentException("Couldn't create MenuType from JSONObject");
			failure.initCause(e);
			throw failure;
		}
		return type;
	}


	/**
	 * Returns the group_id read from JSON.
	 */
	public String getVendorGroupId() {
		MyApplication.logMessage("DishType::getVendorGroupId() returning " + groupId);
		return groupId;
	}

	public String getId() {
		return id;
	}

	public int getLimit() {
		return limit;
	}

	public String getName() {
		return name;
	}
}
