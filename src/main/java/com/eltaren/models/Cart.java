/*
 * Keeps the app's single shopping cart as static state: quantities per dish id in cartMap,
 * per-category counts and limits, money totals, and the chosen delivery slot and vendor group.
 * addToCart checks the locality, the vendor group and the category limit in that order, then
 * addItemToCart reserves stock in MenuData and raises the counts. removeFromCart gives stock back
 * first and only then lowers the counts. Server data enters through loadFromJson, which restores a
 * whole cart, and applyCartResponse, which sets the totals; toJson builds the request body from
 * the same fields. cartMap, dishTypeQuantities and dishTypeLimits must exist, through getCartMap
 * and the ensure and clear methods, before dishes are added, removed or cleared.
 */
package com.eltaren.models;

import com.eltaren.customViews.YumistCart;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.FacebookEventLogger;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Cart {


    /**
     * Read by toJson, which sends its id as address_id only when it is non-null.
     */
    public static Address currentAddress;

    /**
     * Dish id to quantity in the cart. Stays null until getCartMap creates it, yet clearCart,
     * clearCartOnly and getDishIds use it directly. An entry can hold 0 after removals.
     */
    public static HashMap<String, Integer> cartMap;
    public static int totalCount = 0;
    public static boolean flag = false;
    public static boolean slotsEnabled = true;
    public static boolean extraFlag = false;
    public static int maxDishCount = 4;
    public static String slotPrompt = "Choose your delivery slot";
    public static boolean messageShown = false;
    public static boolean secondaryFlag = false;
    public static boolean checkoutEnabled = false;
    public static boolean cartReady = false;
    public static String couponCode = "";
    public static String noSlotsMessage = "Delivery slots aren't available right now. Please check back in a while.";
    public static String slotsUnavailableMessage = "Delivery slots aren't available right now. Please check back in a while.";
    public static String tagline = "#KeepItYum";
    public static String deliveryTimeLabel = "Delivery time\n";
    public static String paytmPromo = "false";
    public static String pendingMessage = "";
    public static String lastError = "";
    public static String lastLog = "";
    public static double totalAmount = 0;
    public static double lastAmount = 0;
    public static double totalTax = 0;
    public static double serviceTax = 0.0;
    public static double deliveryCharge = 0.0;
    public static double convenienceFee = 0.0;
    public static double discount = 0;
    public static double extraCharge = 0;
    private static String errorMessage = "Uh-oh! This item cannot be added to your current selection.";
    /**
     * Category to the number of that category's items in the cart. addToCart goes ahead only when
     * the category is already a key here, because isDishTypeAvailable returns false otherwise.
     */
    public static HashMap<String, Integer> dishTypeQuantities;
    /**
     * Category to the most items of that category the cart may hold, compared with a strict
     * less-than in isDishTypeAvailable.
     */
    public static HashMap<String, Integer> dishTypeLimits;
    /**
     * Null or empty means a dish from any vendor group may be added. It is taken from the first
     * dish added to an empty cart and cleared when the count drops to 0.
     */
    private static String selectedVendorGroupId;
    private static DeliverySlot selectedSlot;
    private static boolean cartLoaded = false;
    private static boolean addressSet = false;
    private static boolean cartEmpty = true;
    private static ArrayList<SlotParent> slotList;
    /**
     * Used as the fallback total in applyCartResponse when the server sends no net amount.
     */
    private static double subTotal = 0.0;

    public static String getSelectedVendorGroupId() {
        return selectedVendorGroupId;
    }

    public static void setSelectedSlot(DeliverySlot slot) {
        MyApplication.logMessage("Cart::setSelectedSlot(" + slot + ")");
        selectedSlot = slot;
    }

    public static void setErrorMessage(String message) {
        Cart.errorMessage = message;
    }

    /**
     * A null response marks the cart as not loaded and falls back to local values: no discount,
     * the convenience fee as tax, and the subtotal as the total. With a response, each missing key
     * falls back in the same way. If a value cannot be read, fields set before the failure keep
     * their new values and cartLoaded is not set to true.
     */
    public static void applyCartResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            Cart.setCartLoaded(false);
            Cart.discount = 0.0;
            Cart.totalTax = getConvenienceFee();
            Cart.totalAmount = getSubTotal();
        } else {
            try {
                Cart.discount = jsonObject.has("discount") ? jsonObject.getDouble("discount") : 0.0;
                double tax = jsonObject.has("tax") ? jsonObject.getDouble("tax") : getConvenienceFee();
                // The ternary mixes int and long, so it yields a long that is cast back to int. A
                // subtotal of 249.6 with no net_amount becomes 250.
                int roundedAmount = (int) (jsonObject.has("net_amount") ? jsonObject.getInt("net_amount") : Math.round(getSubTotal()));
                Cart.totalTax = tax;
                Cart.totalAmount = roundedAmount;
                Cart.setCartLoaded(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        YumistCart.updateDisplay();
    }

    public static void setCartEmpty(boolean isCartEmpty) {
        Cart.cartEmpty = isCartEmpty;
    }

    /**
     * Compatible when no group is selected yet, or when the dish's category belongs to the
     * selected group.
     */
    private static boolean isVendorIdCompatible(Dish dish) {
        boolean result = true;
        if (!CommonUtilities.isNullOrEmpty(selectedVendorGroupId)) {
            String vendorGroupIdOfDishType = MenuData.getDishType(dish).getVendorGroupId();
            if (!selectedVendorGroupId.equals(vendorGroupIdOfDishType)) {
                result = false;
            }
            MyApplication.logMessage("Cart::isVendorIdCompatible() selectedVendorGroupId = " + selectedVendorGroupId + " | dishVendorGroupId = " + vendorGroupIdOfDishType);
        }
        MyApplication.logMessage("Cart::isVendorIdCompatible() selectedVendorGroupId = " + selectedVendorGroupId + " | result = " + result);
        return result;
    }

    /**
     * Adds quantity to the dish's category count and creates the entry when it is missing. It
     * returns true in every case.
     */
    public static boolean addDishTypeQuantity(Dish dish, int quantity) {
        if (dishTypeQuantities.get(dish.category) != null)
            dishTypeQuantities.put(dish.category, dishTypeQuantities.get(dish.category) + quantity);
        else
            dishTypeQuantities.put(dish.category, quantity);
        return true;
    }

    public static void clearSelectedVendorGroupId() {
        MyApplication.logMessage("Cart::clearSelectedVendorGroupId()");
        setSelectedVendorGroupId(null);
    }

    public static void setSelectedVendorGroupId(String vendorGroupId) {
        MyApplication.logMessage("Cart::setSelectedVendorGroupId( " + vendorGroupId + " )");
        Cart.selectedVendorGroupId = vendorGroupId;
    }

    /**
     * clearCart runs first, so a cart saved for another locality leaves the cart empty. Every
     * amount key is required and sent as a string; a missing one throws JSONException to the
     * caller part-way through.
     */
    public static void loadFromJson(JSONObject jsonObject) throws JSONException {
        clearCart();
        String localityId = jsonObject.getString("locality_id");
        if (!YumistCart.getSelectedLocality().id.equals(localityId)) return;

        deliveryCharge = Double.parseDouble(jsonObject.getString("delivery_charge"));
        totalAmount = Double.parseDouble(jsonObject.getString("amount"));
        discount = Double.parseDouble(jsonObject.getString("discount"));
        totalTax = Double.parseDouble(jsonObject.getString("tax"));
        serviceTax = Double.parseDouble(jsonObject.getString("service_tax"));

        // optString with a null default means a missing group_id clears the selected group.
        setSelectedVendorGroupId(jsonObject.optString("group_id", null));

        if (jsonObject.has("coupon")) couponCode = jsonObject.getString("coupon");

        if (jsonObject.has("slot_id")) {
            int id = Integer.parseInt(jsonObject.getString("slot_id"));
            DeliverySlot slot = MenuData.findSlotById(id);
            // The slot is kept only if MenuData still knows its id; otherwise the slot cleared by
            // clearCart stays unset.
            if (slot != null) selectedSlot = slot;
        }

        JSONObject dishesObject = jsonObject.getJSONObject("dishes");
        Iterator<String> iter = dishesObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = dishesObject.get(key);
            // Values under "dishes" that are not objects are skipped.
            if (!(value instanceof JSONObject)) continue;
            JSONObject dishObject= dishesObject.getJSONObject(key);

            Dish dish= MenuData.getDish(key);
            if (null==dish){
                // A toast is shown for each unknown dish id, and that dish is left out.
                DrawerActivity.showDownToast("Some of the items are not available now hence have been removed from your cart.");
            } else {
                // The quantity is written straight into cartMap. No stock is reserved and neither
                // the category counts nor totalCount change here.
                cartMap.put(dish.id, dishObject.getInt("quantity"));
            }
        }

    }

    public static void setAddressSet(boolean addressSet) {
        Cart.addressSet = addressSet;
    }

    public static double getTotalAmount() {
        return totalAmount;
    }

    /**
     * Returns 0 for a dish that is not in the cart.
     */
    public static int getDishQuantity(String dishId) {
        if (cartMap.containsKey(dishId))
            return cartMap.get(dishId);
        return 0;
    }

    public static void setCartLoaded(boolean cartLoaded) {
        Cart.cartLoaded = cartLoaded;
    }

    /**
     * The total is narrowed to float and rounded half up by Math.round(float). For example, 249.5
     * gives "250" and 249.49 gives "249".
     */
    public static String getTotalCostRounded() {
        MyApplication.logMessage("Cart::getTotalCostRounded() double precision totalCost = " + totalAmount);
        MyApplication.logMessage("Cart::getTotalCostRounded() float converted  totalCost = " + (float) totalAmount);
        String roundedString = String.valueOf(Math.round((float) totalAmount));
        MyApplication.logMessage("Cart::getTotalCostRounded() rounded result = " + roundedString);
        return roundedString;
    }

    public static void onDishUpdated(String dishId) {

    }

    public static double getSubTotal() {
        return subTotal;
    }

    /**
     * Stock is returned to MenuData first, and the counts drop only if that succeeds. A dish whose
     * count reaches 0 stays in cartMap, and toJson leaves it out; removing it again changes nothing.
     */
    public static boolean removeFromCart(String dishId) {
        // The dish is looked up before the guard, and the else branch uses dish.id as well.
        Dish dish = MenuData.getDish(dishId);
        boolean flag = false;
        // Absent dishes and zero counts only log, and the method returns false.
        if (cartMap.containsKey(dishId) && cartMap.get(dishId) > 0) {
            try {
                MyApplication.logMessage("Cart:removeFromCart" + dish.id);
                flag = MenuData.restoreDish(dish, 1);
                if (flag) {
                    // The count is checked again after the MenuData call so it cannot drop below
                    // 0.
                    if (cartMap.get(dishId) > 0)
                        cartMap.put(dishId, cartMap.get(dishId) - 1);
                    dishTypeQuantities.put(dish.category, dishTypeQuantities.get(dish.category) - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else MyApplication.logMessage("Item " + dish.id + " doesn't exist.");
        // Cleared on every removal, whether or not it succeeded, so the next prompt can be shown
        // again.
        messageShown = false;
        MyApplication.logMessage("Cart:cartmap reduced is" + cartMap + "tortal count is" + totalCount);
        YumistCart.updateDisplay();
        // Emptiness follows totalCount and not the contents of cartMap. When the count is 0, the
        // vendor group is released so any group can start the next cart.
        if (getTotalCount() == 0) {
            Cart.setCartEmpty(true);
            Cart.clearSelectedVendorGroupId();
            MyApplication.logMessage("Cart.java Cart empty second");
        }
        return flag;
    }

    public static double getConvenienceFee() {
        return convenienceFee;
    }

    /**
     * Stock is reserved in MenuData first, and the cart counts change only when that succeeds. An
     * exception is caught and logged, and the method returns whatever flag held at that point. The
     * display is refreshed in every case.
     */
    public static boolean addItemToCart(String dishId) {
        Dish dish = MenuData.getDish(dishId);
        boolean flag = false;
        MyApplication.logMessage("Cart::addItemToCart(" + dish + ")");
        try {
            flag = MenuData.reserveDish(dish, 1);
            MyApplication.logMessage("Cart::addItemToCart(" + dish + ") MenuData reduceDish flag = " + flag);
            if (flag) {
                MyApplication.logMessage("Cart::addItemToCart(" + dish + ") Adding to cart " + dish.id + " - " + String.valueOf(cartMap.get(dishId)));
                int quantity = 1;
                if (cartMap.containsKey(dishId))
                    quantity = cartMap.get(dishId) + 1;
                cartMap.put(dishId, quantity);
                // Unboxes the category count, so the category must already be a key in
                // dishTypeQuantities.
                dishTypeQuantities.put(dish.category, dishTypeQuantities.get(dish.category) + 1);
                MyApplication.logMessage("Cart::addItemToCart(" + dish + ") Category ID = " + dish.category + " Quantity (for category) = " + String.valueOf(dishTypeQuantities.get(dish.category)));
                // Runs before setCartEmpty(false), so only the dish that starts an empty cart sets
                // the vendor group.
                if (isCartEmpty()) {
                    MyApplication.logMessage("Cart::addItemToCart(" + dish + ") vendorGroupId fuck up happening here.");
                    String incomingDishVendorGroupId = MenuData.getDishType(dish).getVendorGroupId();
                    setSelectedVendorGroupId(incomingDishVendorGroupId);
                }
                setCartEmpty(false);
                FacebookEventLogger.logAddToCart(dish.id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MyApplication.logMessage("Cart::addItemToCart(" + dish + ")  cartMap = " + cartMap);
        YumistCart.updateDisplay();
        return flag;
    }

    public static double getTotalTax() {
        return totalTax;
    }

    /**
     * Refreshes the view of each dish listed for the screen. Ids with no matching dish are logged
     * and skipped.
     */
    public static void showHideSoldOutImages(String screenName) {
        ArrayList<String> menuItemList = MenuData.getDishIdsForScreen(screenName);
        MyApplication.logMessage("Cart::showHideSoldOutImage() menuRecyclerItems:" + menuItemList + ", screenId:" + screenName);
        for (int i = 0; i < menuItemList.size(); i++) {
            Dish dish = MenuData.getDish(menuItemList.get(i));
            if (dish != null) {
                MyApplication.logMessage("Cart::showHideSoldOutImage() view for" + dish.name);
                dish.updateView();
            } else {
                MyApplication.logMessage("Cart::showHideSoldOutImage() in iteration #" + i + ", no dish found for ID " + menuItemList.get(i));
            }
        }
    }

    /**
     * Creates the map on first use, so callers of this method never get null.
     */
    public static HashMap<String, Integer> getCartMap() {
        if (cartMap == null) cartMap = new HashMap<>();
        return cartMap;
    }

    /**
     * The locality, vendor group, category limit and stock are checked in that order. Each of the
     * first three failures shows its own toast and returns false.
     */
    public static boolean addToCart(String dishId) {
        boolean flag = false;
        Dish dish = MenuData.getDish(dishId);
        if (YumistCart.getSelectedLocality() != null) {
            if (isVendorIdCompatible(dish)) {
                if (isDishTypeAvailable(dish.category)) {
                    MyApplication.logMessage("Cart::addToCart() cartMap = " + cartMap);
                    MyApplication.logMessage("Cart::addToCart() dish to tally  = " + dish.toString());
                    if (cartMap == null) getCartMap();
                    MyApplication.logMessage("MyApplication:is inventory" + MenuData.isDishAvailable(dish.id, 1));
                    // When the cart already has entries and MenuData reports no stock, nothing is
                    // added and no toast appears. With an empty map, addItemToCart runs and its
                    // reserveDish call decides.
                    if (cartMap != null && cartMap.size() > 0 && !MenuData.isDishAvailable(dish.id, 1)) {
                        MyApplication.logMessage("Cart::addToCart() added quantity is q");
                    } else {
                        flag = Cart.addItemToCart(dish.id);
                    }
                } else {
                    DrawerActivity.showToast("You can't add any more of '" + MenuData.getDishType(dish).getName() + "' items to the cart.", -3);
                }
            } else {
                DrawerActivity.showDownToast(Cart.getErrorMessage());
            }
        } else {
            DrawerActivity.showToast("Please select your locality first.", -1);
        }
        MyApplication.logMessage("Cart map after adding item: " + cartMap);
        return flag;
    }

    /**
     * Resets the same cart fields as clearCart but leaves the slot and the total-cost view alone,
     * and it does not refresh the display.
     */
    public static void clearCartOnly() {
        MyApplication.logMessage("Cart::clearCartOnly()");
        cartMap.clear();
        Cart.setAddressSet(false);
        totalCount = 0;
        totalAmount = 0;
        subTotal = 0;
        discount = 0;
        couponCode = "";
        YumistCart.clearCartList();
        Cart.setCartEmpty(true);
        Cart.clearSelectedVendorGroupId();
        messageShown = false;
    }

    /**
     * True only when the category is known and its count is below its limit. With a limit of 2, a
     * count of 1 allows one more item and a count of 2 does not. A null quantity map or an unknown
     * category returns false.
     */
    public static boolean isDishTypeAvailable(String dishType) {
        MyApplication.logMessage("Cart:in dishtypeavial" + dishTypeQuantities + "dish type is" + dishType);
        if (dishTypeQuantities != null) {
            if (dishTypeQuantities.containsKey(dishType)) {
                MyApplication.logMessage("Cart:checking currentlimit" + String.valueOf(dishTypeQuantities.get(dishType)) + " total limit" + String.valueOf(dishTypeLimits.get(dishType)));
                if (dishTypeQuantities.get(dishType) < dishTypeLimits.get(dishType)) {
                    MyApplication.logMessage("Cart::isDishTypeAvailable() dishTypeToQuantityMap.get(dishType) = " + String.valueOf(dishTypeQuantities.get(dishType)));
                    return true;
                } else {
                    MyApplication.logMessage("Cart::isDishTypeAvailable() quantity exceeded");
                    return false;
                }

            } else {
                MyApplication.logMessage("Cart::isDishTypeAvailable() dishType " + dishType + " doesn't exist in HashMaps.");
                return false;
            }
        } else {
            MyApplication.logMessage("Cart::isDishTypeAvailable() dishTypeToQuantityMap is  null");
        }
        return false;
    }

    /**
     * Unboxing a missing entry throws NullPointerException instead of returning 0.
     */
    public static int getDishQuantityOrFail(String dishId) {
        return cartMap.get(dishId);
    }

    /**
     * Empties the dish map, totals, coupon, slot and vendor group, then refreshes the cart view.
     * Category counts and stock in MenuData are not touched here.
     */
    public static void clearCart() {
        MyApplication.logMessage("Cart::clearCart()");
        cartMap.clear();
        totalCount = 0;
        totalAmount = 0;
        subTotal = 0;
        Cart.setAddressSet(false);
        discount = 0;
        couponCode = "";
        YumistCart.clearCartList();
        YumistCart.selectSlot(null);
        YumistCart.clearTotalCost();
        Cart.setCartEmpty(true);
        Cart.clearSelectedVendorGroupId();
        messageShown = false;
        YumistCart.updateDisplay();
    }

    /**
     * The clear variants empty an existing map, while the ensure variants only create it when it
     * is null and keep its contents.
     */
    public static void clearDishTypeQuantities() {
        if (dishTypeQuantities == null) dishTypeQuantities = new HashMap<>();
        else dishTypeQuantities.clear();
    }

    public static void ensureDishTypeQuantities() {
        if (dishTypeQuantities == null) dishTypeQuantities = new HashMap<>();
    }

    public static void clearDishTypeLimits() {
        if (dishTypeLimits == null) dishTypeLimits = new HashMap<>();
        else dishTypeLimits.clear();
    }

    public static void ensureDishTypeLimits() {
        if (dishTypeLimits == null) dishTypeLimits = new HashMap<>();
    }

    /**
     * Unlike getCartMap, this can return null.
     */
    public static HashMap<String, Integer> getCartMapRef() {
        return cartMap;
    }

    public static DeliverySlot getSelectedSlot() {
        return selectedSlot;
    }

    public static ArrayList<SlotParent> getSlotList() {
        return slotList;
    }

    /**
     * Recomputes the flag from totalCount on every call, which replaces any value stored by
     * setCartEmpty.
     */
    public static boolean isCartEmpty() {
        cartEmpty = (!(totalCount > 0));
        return cartEmpty;
    }

    public static boolean isCartLoaded() {
        return cartLoaded;
    }

    /**
     * Any failure is caught and logged, and the object filled so far is returned. Without a
     * selected locality, the keys written after the dishes (address excepted) are missing.
     */
    public static JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("amount", totalAmount);
            object.put("coupon", couponCode);
            object.put("delivery_charge", deliveryCharge);
            object.put("discount", discount);
            JSONObject dishesObject = new JSONObject();
            // Will contain only non-zero quantity items as JSONObjects
            // Orders dish IDs by their numeric value
            Comparator<String> comparator = new Comparator<String>() {
                public int compareAsIntegers(String key1, String key2) {
                    return Integer.valueOf(key1).compareTo(Integer.valueOf(key2));
                }

                @Override
                public int compare(String key1, String key2) {
                    return compareAsIntegers(key1, key2);
                }
            };
            Map<String, Integer> sortedMap = new TreeMap<String, Integer>(comparator);
            // Dishes are added in numeric id order. For example, {"12":1,"3":2,"7":0} gives "3"
            // with quantity 2 and then "12" with quantity 1; "7" is dropped because its quantity
            // is 0.
            sortedMap.putAll(cartMap);
            for (String key : sortedMap.keySet()) {
                int quantity = sortedMap.get(key);
                JSONObject item = new JSONObject();
                if (quantity > 0) {
                    MyApplication.logMessage("Cart::toJson() putting inventory " + quantity + " for dish #" + key);
                    item.put("quantity", quantity);
                    dishesObject.put(key, item);
                }
            }
            MyApplication.logMessage("Cart::toJson() final dish json" + dishesObject);
            object.put("dishes", dishesObject);
            if (getCurrentAddress() != null)
                object.put("address_id", getCurrentAddress().id);
            if (YumistCart.getSelectedLocality() == null)
                throw new Exception("Error retrieving locality ID for cart.toJson");
            object.put("locality_id", YumistCart.getSelectedLocality().id);
            if (selectedSlot != null)
                object.put("process_time", selectedSlot.getTimestamp());
            object.put("service_tax", serviceTax);
            object.put("group_id", Cart.getSelectedVendorGroupId());
            if (selectedSlot != null)
                object.put("slot_id", selectedSlot.getId());
            object.put("tax", totalTax);
            object.put("zone_id", YumistCart.getSelectedLocality().zoneId);
        } catch (Exception ex) {
            MyApplication.logMessage("Cart::toJson() Trouble generating JSON");
            ex.printStackTrace();
        }
        MyApplication.logMessage("Cart::toJson() returning json" + object);
        return object;
    }

    public static int getTotalCount() {
        return totalCount;
    }

    public static boolean isCheckoutEnabled() {
        return checkoutEnabled;
    }

    /**
     * Includes ids whose quantity has dropped to 0.
     */
    public static String[] getDishIds() {
        String[] result = new String[cartMap.keySet().size()];
        cartMap.keySet().toArray(result);
        return result;
    }

    public static Address getCurrentAddress() {
        return currentAddress;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }


}
