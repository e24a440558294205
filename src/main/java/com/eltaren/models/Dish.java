/*
 * Represents a menu item, either a regular dish with an inventory count or a preset whose item ids
 * map to quantities. fromJson picks the constructor from the is_preset flag and registers the
 * result with MenuData; Parcel reading and writeToParcel move the same fields in one fixed order.
 * The liked state is stored as an index into likedValues and sent to the server through toTagJson.
 * updateView reads Cart and MenuData to refresh the quantity text and the sold-out overlay.
 */
package com.eltaren.models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.SoldOutOverlay;
import com.eltaren.binding.IndexLookup;
import com.eltaren.binding.ValueProvider;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Dish implements Parcelable, ValueProvider, IndexLookup {

	public String name;
	public String id;
	public float price;
	protected String description;
	public String imageUrl;
	public String itemType;
	public String category;
	public String thumbnailUrl;
	protected String placeholderText = "Loading image";
	protected boolean isPreset;
	/**
	 * Maps item ids to quantities; it is only set for preset dishes and stays null otherwise.
	 */
	private Map<String, Integer> presetItems;

	/**
	 * Holds the liked values a dish can hold; likedIndex points into this array, and getLikedValue
	 * reads it.
	 */
	private static int[] likedValues = {0, 1};
	/**
	 * Also has an entry for -1, which setLikedState never stores, so only getIconRes callers can
	 * reach that icon.
	 */
	private static Map<Integer, Integer> iconResIds = new HashMap<Integer, Integer>();
	private int likedIndex = 0;
	public int inventory;
	private CustomTextView quantityView;

	// icon res IDs
	static {
		iconResIds.put(-1, R.drawable.ic_tag_dislike);
		iconResIds.put(0, R.drawable.ic_favorite_border_black_18dp);
		iconResIds.put(1, R.drawable.ic_favorite_black_18dp);
	}

	/**
	 * Instantiate based on parcel object
	 */
	public Dish(Parcel in) {
		try {
			this.name = in.readString();
			this.id = in.readString();
			this.price = in.readFloat();
			this.description = in.readString();
			// Turns the two-character sequence backslash-n into a real newline, so "Spicy\nServes
			// 2" sent escaped becomes two lines.
			this.description = description.replace("\\n", "\n");
			this.imageUrl = in.readString();
			this.category = in.readString();
			this.itemType = in.readString();
			this.isPreset = CommonUtilities.getBooleanFromInt(in.readInt());
			// The map is present only when the flag read just before is true, mirroring the write
			// side.
			if (this.isPreset) {
				this.presetItems = new HashMap<String, Integer>();
				in.readMap(this.presetItems, ClassLoader.getSystemClassLoader());
			}
			this.inventory = in.readInt();
			this.thumbnailUrl = in.readString();
			// The parcel holds the liked value, not its index, so it is mapped back through
			// setLikedState.
			setLikedState(in.readInt());
		} catch (Exception e) {
			new IllegalArgumentException().initCause(e);
			throw e;
		}
	}


	 /**
	  * Builds a regular dish; description must be non-null because replace is called on it, and
	  * presetItems stays null.
	  */
	 public Dish(String id, String dishName, String description, String dishtype, String category, float price, String image, int inventory, String thumbnailUrl) {
		 this.name = dishName;
		 this.id = id;
		 this.price = price;
		 this.description = description;
		 this.description = this.description.replace("\\n", "\n");
		 this.inventory = inventory;
		 this.imageUrl = image;
		 this.category = category;
		 this.itemType = dishtype;
		 this.isPreset = false;
		 this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * constructor with preset items
	 */
	public Dish(String id, String dishName, String description, String dishtype, String category, float price, String image, Map<String, Integer> presetItems, String thumbnailUrl) {
		this.name = dishName;
		this.id = id;
		this.price = price;
		this.description = description;
		this.description = this.description.replace("\\n", "\n");

		this.imageUrl = image;
		this.category = category;
		this.itemType = dishtype;
		this.isPreset = true;
		this.presetItems = presetItems;
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * Unknown values get the same border icon as 0; for example, 5 and 0 both give
	 * ic_favorite_border_black_18dp.
	 */
	public static int getIconRes(int tagValue) {
		int result;
		if (iconResIds != null && iconResIds.containsKey(tagValue)) {
			result = iconResIds.get(tagValue);
		} else {// default
			result = R.drawable.ic_favorite_border_black_18dp;
		}
		return result;
	}

	/**
	 * Converts dp to pixels using the activity's display density
	 */
	public static int dpToPx(int dp, Activity act) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (int) (displayMetrics.density * dp);
	}

	/**
	 * Build a Dish Object from the given JSON
	 */
	public static Dish fromJson(JSONObject obj) {
		Dish result;
		MyApplication.logMessage("Dish::fromJSON() input = " +obj);
		try {
			boolean isPreset = CommonUtilities.getBooleanFromInt(obj.optInt("is_preset", 0));
			MyApplication.logMessage("Dish::fromJSON() isPreset in input  = " + isPreset);
			if (isPreset) {
				Map<String, Integer> items;
				JSONObject itemMapping = obj.getJSONObject("item_mapping");
				items  = parsePresetItems(itemMapping);
				result = new Dish(obj.getString("id"), obj.getString("name"), obj.getString("description"), obj.getString("item_type"),
					obj.getString("category_id"), (float) obj.getDouble("price"), obj.getString("image_url"), items, obj.getString("thumbnail_url"));
			} else {
				result = new Dish(obj.getString("id"), obj.getString("name"), obj.getString("description"), obj.getString("item_type"),
					obj.getString("category_id"), (float) obj.getDouble("price"), obj.getString("image_url"), obj.getInt("inventory"), obj.getString("thumbnail_url"));
			}

			// is_liked is optional; values other than 0 and 1 end up as 0 through setLikedState.
			int isLiked = obj.optInt("is_liked", 0);
			result.setLikedState(isLiked);
			MyApplication.logMessage("Dish::fromJSON() isPreset in result = " + result.isPreset);
			// Each successfully parsed dish is registered in MenuData before it is returned.
			MenuData.addDish(result);
		} catch (Exception e) {
			IllegalArgumentException failure = new IllegalArgumentException("Failed to init Dish object");
			failure.initCause(e);
			throw failure;
		}
		return result;
	}

	/**
	 * Parse items for a preset Dish
	 */
	public static Map<String, Integer> parsePresetItems(JSONObject objItems) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		Iterator<String> iter = objItems.keys();
		String key;
		JSONObject child;
		if (iter != null) {
			while (iter.hasNext()) {
				try {
					key = iter.next();
					child = objItems.getJSONObject(key);
					MyApplication.logMessage("Dish::getPresetContents() parsing key '" + key + "' => " + child);
					result.put(key, child.getInt("quantity"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int findIndex(String someUnit) {
		int result;
		if (someUnit != null && someUnit.equals("small") ) {
			result = 4;
		} else {
			result = 0;
		}
		return result;
	}

	public void toggleLikedState(ValueCallback<Dish> callback) {
		// Cycles through likedValues, so the liked value flips 0, 1, 0.
		likedIndex++;
		likedIndex %= likedValues.length;
		// The callback runs after the index has changed, so it sees the new liked value; a null
		// callback only toggles the state.
		if ( callback != null ) {
			callback.onValue(this);
		}

	}

	public String getDescription() {
		return description;
	}

	public void setLikedState(int state) {
		// Values outside likedValues, including -1, fall back to 0. The recursion ends only
		// because 0 is in likedValues.
		int stateIdx = CommonUtilities.getPositionInArray(likedValues, state);
		if ( stateIdx != -1 ) {
			likedIndex = stateIdx;
		} else {
			setLikedState(0);//default
		}
	}

	public boolean isPreset() {
		return isPreset;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Map<String, Integer> getPresetItems() {
		return this.presetItems;
	}

	/**
	 * The quantity comes from Cart and availability from MenuData, checked for one unit. The
	 * sold-out overlay is faded in or out before the count text is set.
	 */
	public void updateView() {
		MyApplication.logMessage("Dish::updateView() updating View for Dish #" + id);
		int count = Cart.getDishQuantity(id);
		// check for availability
		if (MenuData.isDishAvailable(id, 1)) {
			MyApplication.logMessage("Dish::updateView() updating View for Dish #" + id + " hiding soldout");
			hideSoldOut();
		} else {
			MyApplication.logMessage("Dish::updateView() updating View for Dish #" + id + " showing soldout");
			showSoldOut();
		}
		updateQuantityView(count);
	}

	private void updateQuantityView(int count) {
		// Without a quantity view, the count is only logged.
		if ( this.quantityView != null ) {
			MyApplication.logWithLevel("Dish:dish count is " + count, 1);
			quantityView.setText("" +  count);
		} else {
			MyApplication.logMessage("Dish::updateQuantity() quantityTv is null");
		}
	}
	/**
	 * This overlay is passed straight to FadeAnimator by showSoldOut and hideSoldOut.
	 */
	SoldOutOverlay soldOutOverlay;
	private void showSoldOut() {
		MyApplication.logMessage("Dish::showSoldOutImage() Dish name : " +name);
		FadeAnimator.fadeInIfHidden(soldOutOverlay);
	}

	private void hideSoldOut() {
		MyApplication.logMessage("Dish::hideSoldOutImage() Dish name : " + name);
		FadeAnimator.fadeOutIfShown(soldOutOverlay);
	}
	/**
	 * returns a JSON representation of user feedback, suitable for submitting
	 * (so no local stuff included)
	 */
	public JSONObject toTagJson() {
		JSONObject params = new JSONObject();
		try {
			params.put("field_key", "item_liked");
			params.put("field_value", getLikedValue());
			JSONObject innerParams = new JSONObject();
			innerParams.put("item_id", id);
			innerParams.put("question_type", "tag");
			innerParams.put("is_update", String.valueOf(1));
			params.put("params", innerParams);
		} catch (Exception e) {
			MyApplication.logMessage("Dish::getPutTagJSONParam() trouble populating JSON, result may have missing params");
			e.printStackTrace();
		}
		MyApplication.logMessage("Dish::getPutTagJSONParam() result = " + params);
		return params;
	}

	public int getLikedValue() {
		return likedValues[likedIndex];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor; the map is written only for presets, and
		// the liked state is written as its value, not its index.
		dest.writeString(name);
		dest.writeString(id);
		dest.writeFloat(price);
		dest.writeString(description);
		dest.writeString(imageUrl);
		dest.writeString(category);
		dest.writeString(itemType);
		dest.writeInt(CommonUtilities.getIntFromBoolean(this.isPreset));
		if (this.isPreset) {
			dest.writeMap(this.presetItems);
		}
		dest.writeInt(this.inventory);
		dest.writeString(this.thumbnailUrl);
		dest.writeInt(getLikedValue());
	}

	/**
	 * The two Creator methods delegate to fromParcel and newDishArray.
	 */
	public static final Parcelable.Creator<Dish> CREATOR
		= new Parcelable.Creator<Dish>() {
		public Dish fromParcel(Parcel in) {
			return new Dish(in);
		}

		public Dish[] newDishArray(int size) {
			return new Dish[size];
		}

		@Override
		public Dish createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Dish[] newArray(int size) {
			return newDishArray(size);
		}
	};

}
