/*
 * Groups menu items under a title and message, parsed from JSON. Each item in the "items" array is
 * first tried as a Dish and, if Dish.fromJson throws, as a ByobCard, so the list mixes both kinds
 * behind the IndexLookup type. getDishes picks out the Dish entries, and registerDishesForScreenId
 * records every dish id against a screen id in MenuData.
 */
package com.eltaren.models;

import com.eltaren.binding.IndexLookup;
import com.eltaren.binding.ValueProvider;
import com.eltaren.customViews.ByobCard;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section implements ValueProvider, IndexLookup {
	String title, message;
	ArrayList<IndexLookup> items;

	public Section(String title, String message){
		this.title = title;
		this.message = message;
	}

	public static Section fromJSON(JSONObject json){
		Section toReturn = null;
		try {
			String title = json.optString("title");
			String message = json.optString("message");
			
			// The section is created before "items" is read, so a missing or malformed items array
			// still returns this Section, with items left null.
			toReturn = new Section(title, message);
			
			JSONArray items = json.getJSONArray("items");
			ArrayList<IndexLookup> sectionItems = parseSectionItems(items);
			toReturn.setItems(sectionItems);
			
		} catch (Exception e){
			MyApplication.logMessage("Section::fromJSON() Couldn't init Section : ");
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Parses every object of the given array as a Section, skipping the ones that can't be parsed
	 * @param sections the JSONArray of section objects
	 * @return An arrayList of sections parsed from the given JSONArray
	 */
	public static ArrayList<Section> fromJSONArray(JSONArray sections){
		ArrayList<Section> toReturn = new ArrayList<>();
		
		try {
			for(int i=0 ; i < sections.length() ; i++){
				// getJSONObject throws on a non-object element, which ends the loop through the
				// outer catch and keeps only the sections parsed before it.
				JSONObject current = sections.getJSONObject(i);
				Section section = Section.fromJSON(current);
				if(section != null){
					toReturn.add(section);
				}
			}
		} catch (Exception e){
			MyApplication.logMessage("Section::parseJSONArray() Failed to parse Array: ");
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	public static ArrayList<IndexLookup> parseSectionItems(JSONArray items){
		ArrayList<IndexLookup> toReturn = new ArrayList<>();
		try {
			for(int i=0 ; i< items.length(); i++){
				// A non-object element throws here, outside the inner try, and stops parsing for
				// the rest of the array.
				JSONObject current = items.getJSONObject(i);
				try {
					// Parsing falls back to ByobCard only when Dish.fromJson throws; a ByobCard
					// that comes back null or also throws is logged and dropped, and the loop
					// moves on.
					Dish dish = Dish.fromJson(current);
					toReturn.add(dish);
				} catch (Exception e) {
					MyApplication.logMessage("Section::parseSectionItems() JSONObject at "+i+" isn't a dish, trying to parse as a ByobCard");
					try {
						ByobCard byobCard = ByobCard.fromJSON(current);
						if(byobCard != null){
							toReturn.add(byobCard);
						} else {
							MyApplication.logMessage("Section::parseSectionItems() JSONObject at "+i+" was parsed as a null object. Ignoring");
						}
					} catch (Exception e2){
						MyApplication.logMessage("Section::parseSectionItems() JSONObject at "+i+" failed to parse as a ByobCard as well, ignoring iteration");
						e2.printStackTrace();
					}
				}
			}
		} catch (Exception e){
			MyApplication.logMessage("Section::parseSectionItems() failed to parse array: ");
			e.printStackTrace();
		}

		MyApplication.logMessage("Section::parseSectionItems() result: "+ CommonUtilities.joinObjects(toReturn.toArray()));

		return toReturn;
	}

	public String getTitle(){
		return this.title;
	}

	public String getMessage(){
		return this.message;
	}

	public void setItems(ArrayList<IndexLookup> items){
		this.items = items;
	}
	
	/**
	 * May return null when fromJSON could not read "items"; getDishes guards for that.
	 */
	public ArrayList<IndexLookup> getItems(){
		return this.items;
	}

	public ArrayList<Dish> getDishes() {
		ArrayList<Dish> toReturn = new ArrayList<>();

		if(getItems() != null){
			for(IndexLookup item : getItems()){
				// Null entries and ByobCards are skipped; the result is a new list, so changing it
				// does not change items.
				if(item != null && item instanceof Dish){
					toReturn.add((Dish) item);
				}
			}
		}

		return  toReturn;
	}

	public void registerDishesForScreenId(String screenId){
		if(this.items != null){
			for(int i=0 ; i < this.items.size() ; i++){
				IndexLookup item = this.items.get(i);
				if(item instanceof Dish){
					Dish dish = (Dish) this.items.get(i);
					// Non-dish entries take the else branch and are only logged, so ByobCards
					// never reach MenuData.
					MenuData.mapDishToScreenId(screenId, dish.id);
					MyApplication.logMessage("Section::registerDishesForScreenId() Mapping Dish ID "+dish.id+" to Screen ID  "+screenId);
				} else {
					MyApplication.logMessage("Section::registerDishesForScreenId() SectionItem at index "+i+" is not a dish, ignoring");
				}
			}
		} else {
			MyApplication.logMessage("Section::registerDishesForScreenId() Can't register menuRecyclerItems | menuRecyclerItems = "+items+", screens "+screenId);
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int findIndex(String name) {
		return 2;
	}
}
