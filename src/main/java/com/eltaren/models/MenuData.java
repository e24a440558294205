/*
 * Process-wide static store of the loaded menu: dishes, dish types, per-screen dish lists,
 * delivery slots and stock. init reads extras, categories and screens, then empties the dish,
 * type, stock, screen and slot collections, which the other loaders refill afterwards. reserveDish
 * and restoreDish move stock down and up: availableQuantities stays between zero and
 * initialQuantities, and presets move all their components or none. reValidateCart re-reserves
 * Cart's contents against the current stock. All state is static and shared with Cart with no
 * locking, and reserve or restore of an id with no stock entry throws DishNotFoundException.
 */
package com.eltaren.models;

import com.eltaren.customViews.YumistCart;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuData {

	/**
	 * Dish id to Dish, filled by addDish. It is kept when clearAll runs, so getDish still finds
	 * dishes from an earlier load.
	 */
	public static Map<String, Dish> dishes;
	/**
	 * Dishes in the order addDish received them; the duplicate check uses contains, so it relies
	 * on Dish equality.
	 */
	private static ArrayList<Dish> dishList;
	/**
	 * Per-dish upper bound for available stock, as last received from quantity data; addQuantity
	 * refuses to go above it.
	 */
	private static Map<String, Integer> initialQuantities;
	/**
	 * Stock left after reservations; reduceDishQuantity lowers it, never below zero, and
	 * addQuantity raises it.
	 */
	private static Map<String, Integer> availableQuantities;
	// dishTypes maps from dishType.id to the DishType
	private static Map<String, DishType> dishTypes;
	/**
	 * Only the first entry is treated as current by getCurrentSlotParent.
	 */
	private static ArrayList<SlotParent> slotParents;
	/**
	 * Screen id to the dish ids mapped to it, in mapping order, duplicates included.
	 */
	private static Map<String, ArrayList<String>> screenIdToDishIds;
	private static Map<String, Object> extras, screens;
	private static List<Object> categories;

	/**
	 * * getDishCountForScreenId() gets the number of dish fits under a particular ScreenId
	 *
	 * @param screenId the id of the Screen against which Dishes have been mapped
	 * @return dishCount which is the number of dishes that fit under a particular ScreenId
	 */
	public static int getDishCountForScreenId(String screenId) {
		// A null or empty id, an unset map and an unknown screen all give 0; only the log lines
		// tell these cases apart.
		int dishCount = 0;
		if (CommonUtilities.isNullOrEmpty(screenId)) {
			MyApplication.logMessage("MenuData::getDishCountForScreenId(" + screenId + ") screenId is invalid, can't get dish count");
		} else if (screenIdToDishIds == null) {
			MyApplication.logMessage("MenuData::getDishCountForScreenId(" + screenId + ") screenIdToDishIdMap is null, can't get dish count");
		} else {
			ArrayList<String> dishList = screenIdToDishIds.get(screenId);
			MyApplication.logMessage("MenuData::getDishCountForScreenId(" + screenId + ") dishList =  " + dishList);
			if (dishList == null) {
				dishCount = 0;
			} else {
				dishCount = dishList.size();
			}
			MyApplication.logMessage("MenuData::getDishCountForScreenId(" + screenId + ") returning " + dishCount);
		}
		return dishCount;
	}

	public static DishType getDishType(Dish dish) {
		// A dish's category holds its dish type id. dishTypes must already be loaded, because
		// size() is called on it directly. An unknown id returns null.
		String dishTypeId = dish.category;
		MyApplication.logMessage("MenuData:in dish type" + dishTypes.size()+"zero item"+dishTypeId);
		MyApplication.logMessage("MenuData::getDishType() dishTypeIdMap = " + MenuData.dishTypes);
		return dishTypes.containsKey(dishTypeId) ? dishTypes.get(dishTypeId) : null;
	}

	public static SlotParent getCurrentSlotParent() {
		// Null when there are no slot parents or the list was never set.
		return slotParents != null && !slotParents.isEmpty() ? slotParents.get(0) : null;
	}

	public static DeliverySlot findSlotById(int timeSlotId) {
		DeliverySlot slot = null;
		ArrayList<SlotParent> slots = MenuData.getSlotParents();
		// break leaves only the inner loop, so later parents are still scanned and a later slot
		// with the same id replaces an earlier match. slotParents must be set, or the loop throws.
		for (SlotParent parent : slots) {
			for (DeliverySlot timeSlot : parent.getSlots()) {
				if (timeSlot.getId() == timeSlotId) {
					slot = timeSlot;
					break;
				}
			}
		}
		return slot;
	}

	/**
	 * mapDishToScreenId() maps a Dish ID to the corresponding screen id
	 *
	 * @param screenId the screenId that will be used as the key for the map
	 * @param dishId   the dishId that will be added to the list that gets mapped to the screen ID
	 */

	public static void mapDishToScreenId(String screenId, String dishId) {
		MyApplication.logMessage("MenuData::mapDishToScreenId(" + screenId + ", " + dishId + ") ");
		// Created lazily, so dishes can be mapped before or without init.
		if (screenIdToDishIds == null) {
			MyApplication.logMessage("MenuData::mapDishToScreenId(" + screenId + ", " + dishId + ") initing screenIdToDishIdMap ");
			screenIdToDishIds = new HashMap<String, ArrayList<String>>();
		}
		if (CommonUtilities.isNullOrEmpty(screenId)) {
			MyApplication.logMessage("MenuData::mapDishToScreenId(" + screenId + ", " + dishId + ") screenId is invalid, can't map");
		} else if (CommonUtilities.isNullOrEmpty(dishId)) {
			MyApplication.logMessage("MenuData::mapDishToScreenId(" + screenId + ", " + dishId + ") dishId is invalid, can't map");
		} else {
			ArrayList<String> dishList = screenIdToDishIds.get(screenId);
			if (dishList == null) {
				dishList = new ArrayList<String>();
			}
			// No duplicate check: mapping the same dish twice to one screen makes
			// getDishCountForScreenId count it twice.
			dishList.add(dishId);
			screenIdToDishIds.put(screenId, dishList);
		}
	}

	public static void setSlotParents(ArrayList<SlotParent> slotParents) {
		MenuData.slotParents = slotParents;
	}

	public static void initDishTypes(JSONArray data) {
		// key is dishType.id and val is the DishType
		Map<String, DishType> dishTypeMap = new HashMap<String, DishType>();
		// Counts are zeroed for every type, including types that reappear in data, and limits are
		// reloaded from data. appendDishTypes keeps existing counts instead.
		Cart.clearDishTypeQuantities();
		Cart.clearDishTypeLimits();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject value = data.getJSONObject(i);
				MyApplication.logMessage("MenuData::initDishTypeIdMap() parsing array iteration #" + i + " => " + value);

				// An entry that fails to parse throws IllegalArgumentException, which the catch
				// below logs, so only that type is skipped.
				DishType dishType = DishType.fromJSON(value);

				// count starts at zero and limit is taken from the dish type
				Cart.dishTypeQuantities.put(dishType.getId(), 0);
				Cart.dishTypeLimits.put(dishType.getId(), dishType.getLimit());

				dishTypeMap.put(dishType.getId(), dishType);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The new map replaces the old one in a single assignment, so readers see either the old
		// set of types or the complete new one.
		MenuData.dishTypes = dishTypeMap;
	}

	public static void init(JSONObject data) {
		try {
			// Any missing key or wrong type here ends init with a MenuLoadException, thrown
			// unchecked through rethrow and carrying the cause.
			JSONObject newData = data.getJSONObject("data");
			extras = CommonUtilities.toMap(newData.getJSONObject("extras"));
			categories = CommonUtilities.toList(newData.getJSONArray("category_data"));
			screens = CommonUtilities.toMap(newData.getJSONObject("screens"));
			// Swapping in a fresh list before clearAll means the old slot list object is left
			// intact, while getCurrentSlotParent returns null until parseSlots runs.
			MenuData.setSlotParents(new ArrayList<SlotParent>());
			// Clearing last means that after init, dish types, stock, dish list and screen
			// mappings must all be reloaded.
			MenuData.clearAll();
		} catch (Exception e) {
			MenuLoadException loadException = new MenuLoadException();
			loadException.initCause(e);
			throw MenuData.<RuntimeException>rethrow(loadException);
		}


	}


	/**
	 * restoreDish() adds back a particular quantity
	 *
	 * @param dish     which will be added back to inventory, or whose preset items will be if it is a preset
	 * @param quantity will be added back to inventory
	 * @return boolean success
	 */
	public static boolean restoreDish(Dish dish, int quantity) {
		// A preset moves each component by its per-preset count times quantity: preset {a:2, b:1}
		// restored 3 times adds 6 of a and 3 of b. If any component would exceed its cap, the
		// components already raised are lowered again and false is returned. Components are
		// processed in the preset map's iteration order.
		boolean success = true;
		if (dish.isPreset()) {
			MyApplication.logMessage("MenuData:dish is preser");
			Map<String, Integer> dishMap = dish.getPresetItems();
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (Map.Entry<String, Integer> entry : dishMap.entrySet()) {
				boolean isQtyRestored = addQuantity(entry.getKey(), entry.getValue() * quantity);
				if (isQtyRestored) {
					map.put(entry.getKey(), entry.getValue() * quantity);
				} else {
					success = false;
					for (Map.Entry<String, Integer> map_entry : map.entrySet()) {
						MyApplication.logMessage("MenuData:calling reduceDishQuantity");
						// Removes exactly what was just added, so stock stays at or above zero and
						// the result can be ignored.
						reduceDishQuantity(map_entry.getKey(), map_entry.getValue());
					}
					break;
				}
			}
		} else {
			MyApplication.logMessage("MenuData:not preset");
			// Unknown ids throw DishNotFoundException from addQuantity rather than returning
			// false.
			if (!addQuantity(dish.id, quantity)) {
				success = false;
			}

		}
		return success;
	}

	/**
	 * isDishAvailable() checks for the avilabilty of a particular dish in the context of the quantity and if it is a preset or not
	 *
	 * @param dishId   the id of the dish whose  availability is being checked
	 * @param quantity is the quantity that is also checked along with the availability
	 * @return boolean whether enough quantity is available
	 */
	public static boolean isDishAvailable(String dishId, int quantity) {
		// Checks stock without changing it. The dish must be registered through addDish, since
		// isPreset is called on whatever getDish returns. Ids without stock entries give false
		// instead of throwing, unlike reserveDish. Example: preset {a:2} with quantity 3 needs 6
		// of a available.
		boolean available = true;
		Dish dish = getDish(dishId);
		if (dish.isPreset()) {
			Map<String, Integer> presetDishes = dish.getPresetItems();
			for (Map.Entry<String, Integer> entry : presetDishes.entrySet()) {
				available = available && hasEnoughQuantity(entry.getKey(), entry.getValue() * quantity);
			}
		} else {
			available = hasEnoughQuantity(dish.id, quantity);
		}
		return available;
	}

	/*
* 	getCurrentSlots() fetches the slots of the current slot parent
* */
	public static ArrayList<DeliverySlot> getCurrentSlots() {
		// A missing current slot parent makes getSlots throw, and the catch then returns the empty
		// list.
		ArrayList<DeliverySlot> currSlots = new ArrayList<DeliverySlot>();
		try {
			SlotParent slotParent = getCurrentSlotParent();
			currSlots = slotParent.getSlots();
		} catch (Exception e) {
			MyApplication.logMessage("MenuData::getCurrentSlots() couldn't get slots");
			e.printStackTrace();
		}
		return currSlots;
	}

	// returns dish IDs for a particular screen by using screenIdToDishIdMap
	public static ArrayList<String> getDishIdsForScreen(String screenId) {
		// When the screen is mapped, the stored list itself is returned, so caller changes alter
		// the mapping. Otherwise a new empty list is returned.
		ArrayList<String> dishIds = null;
		if (screenIdToDishIds != null) {
			dishIds = screenIdToDishIds.get(screenId);
		}

		if (dishIds == null) {
			return new ArrayList<String>();
		}

		return dishIds;
	}

	/*
*	addDish() adds a new dish to the dish list and the inventory maps
*	@param dish dish to be added
*
*
*/
	public static void addDish(Dish dish) {
		// initMaps lets dishes be added before init or any quantity data.
		initMaps();
		if (!MenuData.getDishList().contains(dish)) {
			MenuData.getDishList().add(dish);
		} else {
			// A duplicate is rejected before any map changes, with an unchecked
			// DuplicateDishException.
			throw MenuData.<RuntimeException>rethrow(new DuplicateDishException());
		}

		MenuData.dishes.put(dish.id, dish);
		// Zero stock is only a placeholder for ids without quantity data. Counts loaded earlier
		// are kept, and initDishQuantities later replaces both maps, dropping placeholders for ids
		// missing from its JSON.
		if (!MenuData.initialQuantities.containsKey(dish.id)) {
			MenuData.initialQuantities.put(dish.id, 0);
			MenuData.availableQuantities.put(dish.id, 0);
		}
	}

	public static void appendDishTypes(JSONArray data) {
		// When types already exist this is the live map, so new types become visible one by one as
		// they are parsed.
		Map<String, DishType> dishTypeMap = MenuData.dishTypes;
		if (dishTypeMap == null) {
			dishTypeMap = new HashMap<String, DishType>();
		}

		Cart.ensureDishTypeQuantities();
		Cart.ensureDishTypeLimits();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject value = data.getJSONObject(i);

				MyApplication.logMessage("MenuData::appendDishTypeIdMap() parsing array iteration #" + i + " => " + value);

				DishType dishType = DishType.fromJSON(value);

				// Existing cart counts survive; only new types start at 0, while the limit is
				// always refreshed from data.
				if (!Cart.dishTypeQuantities.containsKey(dishType.getId())) {
					Cart.dishTypeQuantities.put(dishType.getId(), 0);
				}
				Cart.dishTypeLimits.put(dishType.getId(), dishType.getLimit());

				dishTypeMap.put(dishType.getId(), dishType);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MenuData.dishTypes = dishTypeMap;
	}

	public static void initDishQuantities(JSONObject data) {
		// JSON structure => {"_id" : 500, "_id...": ...}
		Iterator<String> iter = data.keys();

		// Fresh maps replace the old ones, dropping every reservation, and initial and available
		// start equal: {"d1":5} gives both maps d1 → 5.
		MenuData.availableQuantities = new HashMap<String, Integer>();
		MenuData.initialQuantities = new HashMap<String, Integer>();

		if (iter != null) {
			while (iter.hasNext()) {
				try {
					String key = iter.next();
					int value = data.getInt(key);
					MyApplication.logMessage("MenuData::initDishQuantityMap() parsing key '" + key + "' => " + String.valueOf(value));
					MenuData.availableQuantities.put(key, value);
					MenuData.initialQuantities.put(key, value);
				} catch (Exception e) {
					// A key whose value is not an int is skipped without affecting the others.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * reserveDish() removes a particular quantity
	 *
	 * @param dish     which will be removed from inventory, or whose preset items will be if it is a preset
	 * @param quantity will be removed from inventory
	 * @return boolean success
	 */
	public static boolean reserveDish(Dish dish, int quantity) {
		// All or nothing for presets: preset {a:2, b:1} reserved twice takes 4 of a and 2 of b. If
		// b has less than 2, the 4 of a are returned and false is returned. Unknown ids throw
		// DishNotFoundException.
		boolean success = true;
		if (dish.isPreset()) {
			Map<String, Integer> dishMap = dish.getPresetItems();
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (Map.Entry<String, Integer> entry : dishMap.entrySet()) {
				boolean isQtyDecreased = reduceDishQuantity(entry.getKey(), entry.getValue() * quantity);
				if (isQtyDecreased) {
					map.put(entry.getKey(), entry.getValue() * quantity);
				} else {
					success = false;
					for (Map.Entry<String, Integer> map_entry : map.entrySet()) {
						// Returns only what was just taken, so the cap in addQuantity is never
						// crossed and the result can be ignored.
						addQuantity(map_entry.getKey(), map_entry.getValue());
					}
					break;
				}
			}
		} else {
			if (!reduceDishQuantity(dish.id, quantity)) {
				success = false;
			}

		}
		return success;
	}

	private static boolean reduceDishQuantity(String dishId, int quantity)  {
		MyApplication.logMessage("MenuData::reduceDishQuantity(" + dishId + ", " + quantity + ") ");
		if (!availableQuantities.containsKey(dishId)) {
			// A missing stock entry is reported to Crashlytics and thrown unchecked through
			// rethrow, not returned as false.
			DishNotFoundException e = new DishNotFoundException("Dish id not found in inventory map: " + dishId);
			com.crashlytics.android.Crashlytics.logException(e);
			throw MenuData.<RuntimeException>rethrow(e);
		}

		int availableQuantity = availableQuantities.get(dishId);

		MyApplication.logMessage("MenuData::reduceDishQuantity(" + dishId + ", " + quantity + ") available quantity = " + availableQuantity);
		MyApplication.logMessage("MenuData::reduceDishQuantity(" + dishId + ", " + quantity + ")  initial  quantity = " + String.valueOf(MenuData.initialQuantities.get(dishId)));

		boolean isQtyDecreased = false;
		// Stock never drops below zero: available 3, reduce by 5 returns false and leaves 3.
		if (availableQuantity - quantity >= 0) {
			availableQuantities.put(dishId, availableQuantity - quantity);
			isQtyDecreased = true;
		}

		MyApplication.logMessage("MenuData::reduceDishQuantity(" + dishId + ", " + quantity + ")  updated  quantity = " + String.valueOf(MenuData.availableQuantities.get(dishId)) + " | initial quantity = " + String.valueOf(MenuData.initialQuantities.get(dishId)));
		MyApplication.logMessage("MenuData::reduceDishQuantity(" + dishId + ") returning " + isQtyDecreased + ". Available quantity = " + availableQuantity + "quantity to reduce =" + quantity);
		return isQtyDecreased;
	}

	public static Dish getDish(String dishId) {
		// Null for unknown ids and before any addDish.
		return dishes != null && dishes.containsKey(dishId) ? dishes.get(dishId) : null;
	}

	/**
	 * Collections are emptied in place, so lists already handed out, for example by
	 * getDishIdsForScreen or getDishList, empty as well. dishes, extras, screens and categories
	 * are left as they are.
	 */
	public static void clearAll() {
		if (availableQuantities != null) {
			availableQuantities.clear();
		}

		if (dishTypes != null) {
			dishTypes.clear();
		}

		if (initialQuantities != null) {
			initialQuantities.clear();
		}

		if (MenuData.getDishList() != null) {
			MenuData.getDishList().clear();
		}

		if (screenIdToDishIds != null) {
			screenIdToDishIds.clear();
		}

		if (MenuData.getSlotParents() != null) {
			MenuData.getSlotParents().clear();
		}
	}

	public static void parseSlots(JSONArray data) {
		// A null or empty array keeps the existing slot parents. Otherwise they are replaced by
		// the entries that parse, and a null from fromJSON is skipped.
		if (data != null && data.length() > 0) {
			MyApplication.logMessage("MenuData::parseSlotsData() input = " + data.toString());
			MenuData.setSlotParents(new ArrayList<SlotParent>());

			for (int i = 0; i < data.length(); i++) {
				JSONObject value = data.optJSONObject(i);
				MyApplication.logMessage("MenuData::parseSlotsData() iteration #" + i + " JSONObject = " + value);

				SlotParent slotParent = SlotParent.fromJSON(value);
				if (slotParent != null) {
					MenuData.getSlotParents().add(slotParent);
				} else {
					MyApplication.logMessage("MenuData::parseSlotsData() iteration #" + i + " the SlotParent object init is null, not adding to the list");
				}
			}
		}
	}

	public static void appendDishQuantities(JSONObject data) {
		// JSON structure => {"_id" : 500, "_id...": ...}
		Iterator<String> iter = data.keys();

		if (MenuData.availableQuantities == null) {
			MenuData.availableQuantities = new HashMap<String, Integer>();
		}

		if (MenuData.initialQuantities == null) {
			MenuData.initialQuantities = new HashMap<String, Integer>();
		}

		if (iter != null) {
			while (iter.hasNext()) {
				try {
					String key = iter.next();
					int value = data.getInt(key);
					MyApplication.logMessage("MenuData::appendDishQuantityMap() parsing key '" + key + "' => " + String.valueOf(value));
					// Existing available stock keeps its reservations while the cap is refreshed.
					// With cap 10 and available 4, new data 8 leaves available 4 and cap 8. New
					// ids get both values equal.
					if (!MenuData.availableQuantities.containsKey(key)) {
						MenuData.availableQuantities.put(key, value);
					}
					MenuData.initialQuantities.put(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean addQuantity(String dishId, int quantity) {
		// Same unchecked DishNotFoundException path as reduceDishQuantity.
		if (!availableQuantities.containsKey(dishId)) {
			DishNotFoundException e = new DishNotFoundException("Dish id not found in inventory map: " + dishId);
			com.crashlytics.android.Crashlytics.logException(e);
			throw MenuData.<RuntimeException>rethrow(e);
		}

		int availableQuantity = availableQuantities.get(dishId);
		MyApplication.logMessage("MenuData::addDishQuantity() Dish ID = " + dishId);
		MyApplication.logMessage("MenuData::addDishQuantity() Dish    quantity map = " + availableQuantities);
		MyApplication.logMessage("MenuData::addDishQuantity() Initial quantity map = " + initialQuantities);
		MyApplication.logMessage("MenuData::addDishQuantity() Available quantity = " + availableQuantity + " | Initial quantity = " + String.valueOf(MenuData.initialQuantities.get(dishId)));

		// Available may never exceed initial. With initial 10 and available 8, adding 3 logs a
		// QuantityOvershootException and returns false, so restoreDish can undo a partial restore.
		if (availableQuantity + quantity > MenuData.initialQuantities.get(dishId)) {
			QuantityOvershootException e = new QuantityOvershootException("Available quantity overshooting initial quantity for dish ID #" + dishId);
			com.crashlytics.android.Crashlytics.logException(e);
			return false;
		} else {
			availableQuantities.put(dishId, availableQuantity + quantity);
		}

		MyApplication.logMessage("MenuData::addDishQuantity(" + dishId + ") returning true. Available quantity = " + availableQuantity + "quantity to add =" + quantity);
		return true;
	}

	/**
	 * Re-reserves every cart entry against current inventory and adds it to its dish type count.
	 * Entries no longer available are set to 0 with a toast; they hold no stock of this inventory,
	 * so none is given back. Entries of quantity 0 that pass the check stay as they are.
	 */
	public static void reValidateCart() {
		// Entries are changed with setValue while iterating, which leaves the key set unchanged,
		// so the loop is not disturbed. Every id must be a registered dish, since isDishAvailable
		// and reserveDish use the Dish.
		for (Map.Entry<String, Integer> map_entry : Cart.cartMap.entrySet()) {
			String id = map_entry.getKey();
			int quantity = map_entry.getValue();
			Dish dish = MenuData.getDish(id);
			if (MenuData.isDishAvailable(id, quantity)) {
				if (quantity > 0) {
					try {
						if (reserveDish(dish, quantity)) {
							// Adds to Cart's per-type counts only after stock was actually taken.
							Cart.addDishTypeQuantity(dish, quantity);
						} else {
							map_entry.setValue(0);
							MyApplication.logMessage("MenuData::reValidateCart() inventory not available" + id);
							// Shown once for each failing entry.
							DrawerActivity.showDownToast("Some of the items are not available now hence have been removed from your cart.");
						}
					} catch (Exception e) {
						// A throw from reserveDish, such as an id with no stock entry, leaves that
						// entry's quantity untouched.
						MyApplication.logMessage("MenuData::reValidateCart() exception occured" + e.toString());
					}
				}
			} else {
				map_entry.setValue(0);
				MyApplication.logMessage("MenuData::reValidateCart() inventory not available" + id);
				DrawerActivity.showDownToast("Some of the items are not available now hence have been removed from your cart.");
			}
		}
		// A cart emptied here is free for any kitchen again, as after Cart.removeFromCart.
		YumistCart.updateDisplay();
		if (Cart.isCartEmpty()) Cart.clearSelectedVendorGroupId();
	}

	private static boolean hasEnoughQuantity(String dishId, int quantity) {
		boolean isAvailable = true;
		// Unknown ids are unavailable, and equal amounts pass: available 5, quantity 5 gives true.
		if (availableQuantities.containsKey(dishId)) {
			if (availableQuantities.get(dishId) < quantity) {
				isAvailable = false;
			}
		} else {
			isAvailable = false;
		}
		return isAvailable;
	}

	private static void initMaps() {
		// Creates only the maps that are still null, so existing data is never replaced.
		if (MenuData.dishes == null) {
			MenuData.dishes = new HashMap<String, Dish>();
		}

		if (MenuData.availableQuantities == null) {
			MenuData.availableQuantities = new HashMap<String, Integer>();
		}

		if (MenuData.initialQuantities == null) {
			MenuData.initialQuantities = new HashMap<String, Integer>();
		}

		if (MenuData.dishList == null) {
			MenuData.dishList = new ArrayList<Dish>();
		}
	}

	public static ArrayList<Dish> getDishList() {
		return dishList;
	}

	public static ArrayList<SlotParent> getSlotParents() {
		return slotParents;
	}

	public static Map<String, Object> getExtras() {
		return extras;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The call sites infer T as RuntimeException, so the compiler accepts the checked
		// exception. The cast is erased at runtime and the original exception is thrown. The
		// method never returns; its return type lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * Created and sent to Crashlytics by addQuantity but never thrown; a null or empty message
	 * falls back to a default text.
	 */
	public static class QuantityOvershootException extends Exception {
		String message;

		public QuantityOvershootException(String msg) {
			this.message = msg;
		}

		@Override
		public String getMessage() {
			if (CommonUtilities.isNullOrEmpty(this.message)) {
				this.message = "Dish quantity is more than the initially received quantity";
			}
			return this.message;
		}
	}

	/**
	 * Thrown unchecked by reduceDishQuantity and addQuantity for ids without stock entries.
	 */
	public static class DishNotFoundException extends Exception {
		String message;

		public DishNotFoundException(String msg) {
			this.message = msg;
		}

		@Override
		public String getMessage() {
			if (CommonUtilities.isNullOrEmpty(this.message)) {
				this.message = "Dish id not found in inventory mapping";
			}
			return this.message;
		}
	}

	/**
	 * Built with no message, so getMessage always gives the default text.
	 */
	public static class DuplicateDishException extends Exception {
		@Override
		public String getMessage() {
			String message = super.getMessage();
			if (CommonUtilities.isNullOrEmpty(message)) {
				message = "Dish has already been init in the map";
			}

			return message;
		}
	}

	/**
	 * Carries, as its cause, the failure that ended init.
	 */
	public static class MenuLoadException extends Exception {

	}
}
