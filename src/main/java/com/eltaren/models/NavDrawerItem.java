/*
 * Holds one navigation drawer entry: a title plus either a local icon id or an image URL read from
 * JSON.
 */
package com.eltaren.models;

import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class NavDrawerItem {
	
	// Title
	private String title, imageUrl, count = "0";
	
	private boolean selected=false;
	
	// int to store the icon, -1 when not set
	private int icon = -1;
	
	public NavDrawerItem(String title, int icon){
		this.title = title;
		this.icon = icon;
	}

	public NavDrawerItem(String title) {
		this.title = title;
	}

	public NavDrawerItem() {
	}

	public static NavDrawerItem fromJSON(JSONObject data) {
		NavDrawerItem toReturn = null;
		try {
			toReturn = new NavDrawerItem();
			// optString yields an empty string when the key is absent, so a missing image URL is
			// stored as "" rather than null.
			toReturn.setImageUrl(data.optString("drawer_image_url"));
			// The title is required: getString throws when it is missing, and the catch returns
			// null.
			toReturn.setTitle(data.getString("drawer_item_text"));
		} catch (Exception e){
			MyApplication.logMessage("NavDrawerItem::fromJSON() couldn't init object");
			e.printStackTrace();
			toReturn = null;
		}
		return toReturn;
	}

	public String getImageUrl(){
		return this.imageUrl;
	}

	public void setImageUrl(String url){
		this.imageUrl = url;
	}

	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public int getIcon(){
		return this.icon;
	}

	@Override
	public String toString(){
		return "{title:"+this.title + ",imageUrl:" + this.imageUrl + ",icon:"+this.icon+",count:"+this.count+"}";
	}
}
