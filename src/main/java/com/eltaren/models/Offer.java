/*
 * Parses a promotional offer from JSON into a title, description, optional title image, discount,
 * accent colour and a CopyTag built from the first entry of the "elements" array. The accent
 * colour is normalised when set, gaining a leading '#' if absent, and checked with
 * Color.parseColor only when read, where an unparseable value is replaced by the default string
 * and that replacement is kept.
 */
package com.eltaren.models;

import android.graphics.Color;

import com.eltaren.models.tags.CopyTag;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offer {
	CopyTag copyTag;
	String titleImage, accentColor, title, discount, description;
	
	private Offer(String title, String discount, String description, CopyTag copyTag, String imageUrl){
		this.title = title;
		this.discount = discount;
		this.description = description;
		this.copyTag = copyTag;
		this.titleImage = imageUrl;
	}
	
	public static Offer fromJSON(JSONObject source) {
		Offer toReturn = null;
		try {
			String title = source.getString("title");
			String description = source.getString("description");
			String imageUrl = source.optString("title_image");

			String colour = source.optString("accent_color","#00000000");
			
			JSONObject params = source.optJSONObject("params");
			// discount stays null without a "params" object, and becomes an empty string when
			// "params" exists but has no "discount" key.
			String discount = null;
			if(params != null){
				discount = params.optString("discount");
			}
			
			JSONArray elements = source.optJSONArray("elements");
			CopyTag copyTag = null;
			if(elements!=null && elements.length() > 0){
				// Only the first element is used; later entries are ignored.
				JSONObject copyTagData = elements.getJSONObject(0);
				copyTag = CopyTag.fromJSON(copyTagData);
			}
			
			toReturn = new Offer(title, discount, description, copyTag, imageUrl);
			toReturn.setAccentColor(colour);
		} catch (Exception e){
			MyApplication.logMessage("Offer::fromJSON() Couldn't init Offer object: "+e);
			e.printStackTrace();
		}
		return toReturn;
	}
	
	public String getTitleImage(){
		return this.titleImage;
	}
	
	public void setAccentColor(String hex){
		if(!CommonUtilities.isNullOrEmpty(hex)){
			// Example: "ff8800" becomes "#ff8800", while "#ff8800" is stored unchanged.
			if(hex.charAt(0) != '#'){
				MyApplication.logMessage("Offer::setAccentColor("+hex+") adding '#' at the beginning");
				hex = "#"+hex;
			} else {
				MyApplication.logMessage("Offer::setAccentColor("+hex+") no need to add '#'");
			}
		} else {
			// Null or empty input falls back to the same default string fromJSON uses.
			hex = "#00000000";
		}
		MyApplication.logMessage("Offer::setAccentColor("+hex+") finally setting the colour");
		this.accentColor = hex;
	}
	
	public String getAccentColor(){
		try {
			// The parsed value is discarded; the call only tests whether the stored string parses,
			// throwing IllegalArgumentException if it does not.
			Color.parseColor(this.accentColor);
		} catch (IllegalArgumentException e){
			MyApplication.logMessage("Offer::getAccentColor() invalid colour received, setting default");
			this.accentColor = "#00000000";
		}
		return this.accentColor;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public String getDiscount(){
		return this.discount;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public CopyTag getCopyTag(){
		return this.copyTag;
	}
}
