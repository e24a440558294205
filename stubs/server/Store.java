package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The server's whole state, seeded from data.json, and the rules computed on it (prices, slots, stock, wallet, orders). */
final class Store {
	/** dish ids in numeric order */
	static final Comparator<String> NUMERIC = Comparator.comparingLong(Long::parseLong);
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);

	final JSONObject data;
	final ZoneId tz;
	Clock clock;
	final Map<String, JSONObject> localities = new LinkedHashMap<>(), groups = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
			dishes = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(), slotTemplates = new LinkedHashMap<>();
	/** zone id -> dish id -> units left */
	final Map<String, Map<String, Integer>> stock = new HashMap<>();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, Address> addresses = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Txn> txns = new LinkedHashMap<>();
	final Map<String, String> paytmStatus = new HashMap<>();
	final List<JSONObject> feedback = new ArrayList<>(), dialogAnswers = new ArrayList<>(), queries = new ArrayList<>();
	int nextUser = 1, nextAddress = 1, nextOrder = 1001, nextTxn = 5001, nextQuery = 101;

	static final class User {
		String id, phone, name = "", email = "", passHash, tempPass, referralCode;
		long tempExpiry;
		boolean verified;
		final Set<String> likes = new HashSet<>();
		JSONObject lastCart;
	}

	static final class Address {
		String id, userId, name, text, landmark, localityId;
		int type;
		boolean deleted;
	}

	static final class Order {
		String id, userId, addressText, localityId, zone, coupon, referrerId, method, paidVia, cancelReason;
		String payment = "pending"; // pending, paid, cod, failed
		int slotId;
		boolean useYumcash, cancelled, feedbackGiven;
		long createdAt;
		Quote q;
	}

	static final class Txn {
		String id, userId, orderId, type, mode, status, paymentRef;
		double amount;
		long createdAt;
	}

	static final class Quote {
		boolean ok = true, couponApplied;
		String message, couponMessage, zone, group, coupon, referrerId;
		JSONObject couponRule;
		double subTotal, delivery, discount, tax, serviceTax, fee, multiplier = 1;
		int amount;
		final Map<String, Integer> items = new TreeMap<>(NUMERIC);
		final JSONArray lines = new JSONArray();

		void fail(String m) {
			if (ok) message = m;
			ok = false;
		}
	}

	static final class Slot {
		int id;
		JSONObject tpl;
		ZonedDateTime start, end;
	}

	Store(JSONObject data) throws Exception {
		this.data = data;
		tz = ZoneId.of(data.optString("time_zone", "Asia/Kolkata"));
		clock = Clock.system(tz);
		index(data.getJSONArray("localities"), "id", localities);
		index(data.getJSONArray("vendor_groups"), "id", groups);
		index(data.getJSONArray("categories"), "id", categories);
		index(data.getJSONArray("dishes"), "id", dishes);
		index(data.getJSONArray("coupons"), "code", coupons);
		index(data.getJSONArray("slots"), "id", slotTemplates);
		for (JSONObject d : dishes.values()) {
			JSONObject s = d.optJSONObject("stock");
			for (Iterator<String> it = s == null ? new ArrayList<String>().iterator() : s.keys(); it.hasNext(); ) {
				String zone = it.next();
				stock.computeIfAbsent(zone, z -> new HashMap<>()).put(d.getString("id"), s.getInt(zone));
			}
		}
		JSONArray seeds = data.optJSONArray("users");
		for (int i = 0; seeds != null && i < seeds.length(); i++) seedUser(seeds.getJSONObject(i));
	}

	private static void index(JSONArray arr, String key, Map<String, JSONObject> into) throws Exception {
		for (int i = 0; i < arr.length(); i++) into.put(arr.getJSONObject(i).getString(key), arr.getJSONObject(i));
	}

	private void seedUser(JSONObject s) throws Exception {
		User u = newUser(s.getString("phone"));
		u.passHash = hash(s.getString("password"));
		u.name = s.optString("name");
		u.email = s.optString("email");
		u.verified = true;
		if (s.has("referral_code")) u.referralCode = s.getString("referral_code");
		JSONArray a = s.optJSONArray("addresses"), w = s.optJSONArray("wallet"), l = s.optJSONArray("likes"), o = s.optJSONArray("orders");
		List<Address> own = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			own.add(saveAddress(new Address(), u, x.getString("address_name"), x.getString("address"), x.optString("landmark"), x.getString("locality_id"), x.optInt("type", 1)));
		}
		for (int i = 0; w != null && i < w.length(); i++) {
			JSONObject x = w.getJSONObject(i);
			Txn t = txn(u, null, x.getString("type"), x.optString("mode", "YUMCASH"), x.getDouble("amount"), "success");
			t.createdAt = now() - x.optInt("days_ago") * 86400000L;
		}
		for (int i = 0; l != null && i < l.length(); i++) u.likes.add(l.getString(i));
		for (int i = 0; o != null && i < o.length(); i++) {
			JSONObject x = o.getJSONObject(i);
			LocalDate day = LocalDate.now(clock).minusDays(x.optInt("days_ago", 1));
			JSONObject cart = new JSONObject().put("dishes", new JSONObject()).put("slot_id", day.toEpochDay() * 100 + x.getInt("slot"))
					.put("address_id", own.get(x.optInt("address")).id).put("locality_id", own.get(x.optInt("address")).localityId).put("coupon", x.optString("coupon"));
			JSONObject ds = x.getJSONObject("dishes");
			for (Iterator<String> it = ds.keys(); it.hasNext(); ) {
				String k = it.next();
				cart.getJSONObject("dishes").put(k, new JSONObject().put("quantity", ds.getInt(k)));
			}
			Quote q = quote(u, cart, true, false, true);
			Order ord = newOrder(u, q, cart.getInt("slot_id"), own.get(x.optInt("address")), x.getString("payment_method"), false);
			ord.createdAt = slot(ord.slotId).start.minusHours(3).toInstant().toEpochMilli();
			ord.payment = "cod";
		}
	}

	// ---- small helpers

	long now() {
		return clock.millis();
	}

	static String hash(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		v = round2(v);
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	static String str(JSONObject o, String k) {
		if (o == null || !o.has(k) || o.isNull(k)) return null;
		String v = o.optString(k).trim();
		return v.isEmpty() || v.equals("null") ? null : v;
	}

	static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equalsIgnoreCase(v)) return true;
		return false;
	}

	String zoneOfLocality(String localityId) {
		JSONObject l = localityId == null ? null : localities.get(localityId);
		return l == null ? null : l.optString("zone_id");
	}

	String groupOf(JSONObject dish) {
		return categories.get(dish.optString("category_id")).optString("group_id");
	}

	boolean serves(String group, String zone) {
		return groups.containsKey(group) && contains(groups.get(group).optJSONArray("zones"), zone);
	}

	int stockOf(String zone, String dishId) {
		JSONObject d = dishes.get(dishId);
		if (d != null && d.has("item_mapping")) {
			int min = Integer.MAX_VALUE;
			JSONObject m = d.optJSONObject("item_mapping");
			for (Iterator<String> it = m.keys(); it.hasNext(); ) {
				String c = it.next();
				min = Math.min(min, stockOf(zone, c) / Math.max(1, m.optInt(c, 1)));
			}
			return min == Integer.MAX_VALUE ? 0 : min;
		}
		Map<String, Integer> z = stock.get(zone);
		return z == null || !z.containsKey(dishId) ? 0 : z.get(dishId);
	}

	/** Units of each plain dish a cart needs: presets count through their components. */
	Map<String, Integer> needs(Map<String, Integer> items) {
		Map<String, Integer> n = new TreeMap<>(NUMERIC);
		for (Map.Entry<String, Integer> e : items.entrySet()) {
			JSONObject d = dishes.get(e.getKey());
			JSONObject m = d == null ? null : d.optJSONObject("item_mapping");
			if (m == null) n.merge(e.getKey(), e.getValue(), Integer::sum);
			else for (Iterator<String> it = m.keys(); it.hasNext(); ) {
				String c = it.next();
				n.merge(c, m.optInt(c, 1) * e.getValue(), Integer::sum);
			}
		}
		return n;
	}

	void moveStock(String zone, Map<String, Integer> items, int sign) {
		Map<String, Integer> z = stock.computeIfAbsent(zone, k -> new HashMap<>());
		for (Map.Entry<String, Integer> e : needs(items).entrySet()) z.merge(e.getKey(), sign * e.getValue(), Integer::sum);
	}

	// ---- users, addresses

	User newUser(String phone) {
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.referralCode = "YUM" + phone.substring(Math.max(0, phone.length() - 4)) + u.id;
		users.put(u.id, u);
		return u;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	User userByReferral(String code) {
		for (User u : users.values()) if (u.referralCode != null && u.referralCode.equalsIgnoreCase(code)) return u;
		return null;
	}

	Address saveAddress(Address a, User u, String name, String text, String landmark, String localityId, int type) {
		if (a.id == null) {
			a.id = String.valueOf(nextAddress++);
			addresses.put(a.id, a);
		}
		a.userId = u.id;
		a.name = name;
		a.text = text;
		a.landmark = landmark == null ? "" : landmark;
		a.localityId = localityId;
		a.type = type;
		return a;
	}

	JSONObject addressJson(Address a) throws Exception {
		return new JSONObject().put("id", a.id).put("address_name", a.name).put("address", a.text).put("landmark", a.landmark).put("type", a.type)
				.put("latitude", localities.get(a.localityId).optDouble("latitude")).put("longitude", localities.get(a.localityId).optDouble("longitude"))
				.put("locality", localities.get(a.localityId));
	}

	JSONObject userJson(User u, String token) throws Exception {
		JSONObject o = new JSONObject().put("id", u.id).put("name", u.name).put("phone", u.phone).put("email", u.email);
		return token == null ? o : o.put("token", new JSONObject().put("token", token));
	}

	// ---- menu

	JSONObject dishJson(JSONObject d, String zone, User u) throws Exception {
		String id = d.getString("id"), base = data.optString("image_base");
		JSONObject o = new JSONObject().put("id", id).put("name", d.getString("name")).put("description", d.getString("description"))
				.put("item_type", d.getString("item_type")).put("category_id", d.getString("category_id")).put("price", d.getDouble("price"))
				.put("image_url", base + d.optString("image") + ".png").put("thumbnail_url", base + "thumbs/" + d.optString("image") + ".png")
				.put("inventory", stockOf(zone, id)).put("is_preset", d.has("item_mapping") ? 1 : 0).put("is_liked", u != null && u.likes.contains(id) ? 1 : 0);
		if (d.has("item_mapping")) {
			JSONObject m = d.getJSONObject("item_mapping"), out = new JSONObject();
			for (Iterator<String> it = m.keys(); it.hasNext(); ) {
				String c = it.next();
				out.put(c, new JSONObject().put("quantity", m.getInt(c)));
			}
			o.put("item_mapping", out);
		}
		return o;
	}

	/** screens, inventory_data and category_data for a zone; add-on ("2") and suggestion ("4") screens keep to the cart's kitchen, and "4" leaves out what is in the cart. */
	JSONObject menu(String zone, User u, String cartGroup, Set<String> inCart) throws Exception {
		JSONObject screens = new JSONObject(), inventory = new JSONObject();
		JSONArray cats = new JSONArray();
		JSONObject tpl = data.getJSONObject("screens");
		for (Iterator<String> it = tpl.keys(); it.hasNext(); ) {
			String sid = it.next();
			JSONObject s = tpl.getJSONObject(sid);
			JSONArray tabs = new JSONArray(), srcTabs = s.getJSONArray("tabs");
			for (int t = 0; t < srcTabs.length(); t++) {
				JSONObject tab = new JSONObject(srcTabs.getJSONObject(t).toString());
				JSONArray sections = new JSONArray(), srcSections = tab.getJSONArray("sections");
				boolean hasDish = false;
				for (int k = 0; k < srcSections.length(); k++) {
					JSONObject sec = srcSections.getJSONObject(k);
					JSONArray items = new JSONArray(), src = sec.getJSONArray("items");
					for (int i = 0; i < src.length(); i++) {
						if (src.get(i) instanceof JSONObject) {
							items.put(src.get(i));
							continue;
						}
						JSONObject d = dishes.get(src.getString(i));
						if (d == null || !serves(groupOf(d), zone)) continue;
						if ((sid.equals("2") || sid.equals("4")) && cartGroup != null && !cartGroup.equals(groupOf(d))) continue;
						if (sid.equals("4") && (inCart.contains(d.getString("id")) || stockOf(zone, d.getString("id")) <= 0)) continue;
						items.put(dishJson(d, zone, u));
						hasDish = true;
					}
					if (items.length() > 0) sections.put(sec.put("items", items));
				}
				if (hasDish) tabs.put(tab.put("sections", sections));
			}
			if (tabs.length() > 0) screens.put(sid, new JSONObject(s.toString()).put("tabs", tabs));
		}
		for (JSONObject d : dishes.values())
			if (!d.has("item_mapping") && serves(groupOf(d), zone)) inventory.put(d.getString("id"), stockOf(zone, d.getString("id")));
		for (JSONObject c : categories.values()) if (serves(c.getString("group_id"), zone)) cats.put(c);
		return new JSONObject().put("screens", screens).put("inventory_data", inventory).put("category_data", cats);
	}

	// ---- slots

	Slot slot(int id) {
		JSONObject t = slotTemplates.get(String.valueOf(id % 100));
		if (id < 100 || t == null) return null;
		Slot s = new Slot();
		s.id = id;
		s.tpl = t;
		LocalDate day = LocalDate.ofEpochDay(id / 100);
		s.start = day.atTime(LocalTime.parse(t.optString("start"))).atZone(tz);
		s.end = day.atTime(LocalTime.parse(t.optString("end"))).atZone(tz);
		return s;
	}

	int booked(int slotId, String zone) {
		int n = 0;
		for (Order o : orders.values()) if (!o.cancelled && o.slotId == slotId && o.zone.equals(zone)) n++;
		return n;
	}

	boolean open(Slot s, String zone) {
		return now() < s.start.minusMinutes(s.tpl.optInt("cutoff_minutes", 60)).toInstant().toEpochMilli() && booked(s.id, zone) < s.tpl.optInt("capacity");
	}

	String slotText(Slot s) {
		return s.start.format(TIME) + " - " + s.end.format(TIME);
	}

	/** SlotParents for the next days: only days with an open slot, only slots of the cart's kitchen. */
	JSONArray slotParents(String zone, String group) throws Exception {
		JSONArray out = new JSONArray();
		LocalDate today = LocalDate.now(clock);
		for (int day = 0; day < data.optInt("slot_days", 2); day++) {
			LocalDate date = today.plusDays(day);
			JSONArray slots = new JSONArray();
			boolean any = false;
			for (JSONObject t : slotTemplates.values()) {
				if (group != null && !contains(t.optJSONArray("groups"), group)) continue;
				Slot s = slot((int) (date.toEpochDay() * 100 + t.getInt("id")));
				boolean open = open(s, zone);
				any |= open;
				slots.put(new JSONObject().put("id", s.id).put("text", t.optString("meal") + ", " + slotText(s)).put("timestamp", String.valueOf(s.start.toEpochSecond()))
						.put("start_time", s.start.format(TIME)).put("end_time", s.end.format(TIME)).put("is_enabled", open).put("multiplier", String.valueOf(t.optDouble("multiplier", 1))));
			}
			String title = (day == 0 ? "Today" : day == 1 ? "Tomorrow" : date.format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH))) + ", " + date.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH));
			if (any) out.put(new JSONObject().put("display_title", title).put("dialog_message", "Pick a delivery slot. Slots close an hour before they start.").put("slots", slots));
		}
		return out;
	}

	// ---- pricing

	boolean hasOrders(User u) {
		for (Order o : orders.values()) if (o.userId.equals(u.id) && !o.cancelled) return true;
		return false;
	}

	int couponUses(User u, String code) {
		int n = 0;
		for (Order o : orders.values()) if (!o.cancelled && code.equalsIgnoreCase(o.coupon) && (u == null || o.userId.equals(u.id))) n++;
		return n;
	}

	int referralUses(User referrer) {
		int n = 0;
		for (Order o : orders.values()) if (!o.cancelled && referrer.id.equals(o.referrerId)) n++;
		return n;
	}

	/**
	 * Prices a cart from the server's own data: dish prices x the slot multiplier (scaled per category), delivery charge,
	 * coupon, taxes. Every check that fails is reported in message (the first one), amounts are computed anyway.
	 */
	Quote quote(User u, JSONObject cart, boolean needAddress, boolean needSlot, boolean seeding) throws Exception {
		Quote q = new Quote();
		JSONObject pricing = data.getJSONObject("pricing");
		String localityId = str(cart, "locality_id");
		q.zone = localityId != null ? zoneOfLocality(localityId) : str(cart, "zone_id");
		if (q.zone == null || !stock.containsKey(q.zone)) q.fail("Sorry, we don't deliver to this locality yet. Please pick another locality.");
		JSONObject ds = cart.optJSONObject("dishes");
		for (Iterator<String> it = ds == null ? new ArrayList<String>().iterator() : ds.keys(); it.hasNext(); ) {
			String id = it.next();
			JSONObject e = ds.optJSONObject(id);
			int n = e == null ? 0 : e.optInt("quantity");
			if (n <= 0) continue;
			if (!dishes.containsKey(id)) {
				q.fail("Some items in your cart are no longer on the menu. Please remove them.");
				continue;
			}
			q.items.merge(id, n, Integer::sum);
		}
		if (q.items.isEmpty()) q.fail("Your cart is empty. Add something yummy first!");
		Map<String, Integer> perCategory = new HashMap<>();
		for (Map.Entry<String, Integer> e : q.items.entrySet()) {
			JSONObject d = dishes.get(e.getKey());
			String g = groupOf(d);
			if (q.group == null) q.group = g;
			else if (!q.group.equals(g)) q.fail("Your cart has items from more than one kitchen. Please order from one kitchen at a time.");
			if (q.zone != null && !serves(g, q.zone)) q.fail(groups.get(g).optString("name") + " doesn't deliver to your area yet.");
			perCategory.merge(d.getString("category_id"), e.getValue(), Integer::sum);
		}
		for (Map.Entry<String, Integer> e : perCategory.entrySet()) {
			JSONObject c = categories.get(e.getKey());
			if (e.getValue() > c.getInt("limit")) q.fail("You can add at most " + c.getInt("limit") + " items from " + c.optString("name") + ".");
		}
		if (q.zone != null && !seeding)
			for (Map.Entry<String, Integer> e : needs(q.items).entrySet()) {
				int left = stockOf(q.zone, e.getKey());
				if (left < e.getValue()) q.fail(left <= 0 ? "Sorry, " + dishes.get(e.getKey()).optString("name") + " is sold out in your area." : "Only " + left + " left of " + dishes.get(e.getKey()).optString("name") + ". Please reduce the quantity.");
			}
		int slotId = cart.optInt("slot_id", -1);
		if (slotId < 0 && str(cart, "slot_id") != null) slotId = 0;
		if (slotId < 0) {
			if (needSlot) q.fail("Please pick a delivery slot.");
		} else {
			Slot s = slot(slotId);
			if (s == null || (q.group != null && !contains(s.tpl.optJSONArray("groups"), q.group))) q.fail("This delivery slot isn't available for your order. Please pick another slot.");
			else {
				if (!seeding && q.zone != null && !open(s, q.zone)) q.fail("The " + slotText(s) + " slot is closed or full. Please pick another slot.");
				q.multiplier = s.tpl.optDouble("multiplier", 1);
			}
		}
		String addressId = str(cart, "address_id");
		Address a = addressId == null ? null : addresses.get(addressId);
		if (addressId != null && (a == null || a.deleted || u == null || !a.userId.equals(u.id))) q.fail("Please select a valid delivery address.");
		else if (a != null && q.zone != null && !q.zone.equals(zoneOfLocality(a.localityId))) q.fail("This address is outside the delivery area of your selected locality. Please pick another address.");
		else if (a == null && needAddress) q.fail("Please select a delivery address.");
		for (Map.Entry<String, Integer> e : q.items.entrySet()) {
			JSONObject d = dishes.get(e.getKey());
			double scale = categories.get(d.getString("category_id")).optDouble("multiplier_scale", 1);
			double cost = round2(round2(d.getDouble("price") * (1 + (q.multiplier - 1) * scale)) * e.getValue());
			q.subTotal += cost;
			q.lines.put(new JSONObject().put("dish_id", e.getKey()).put("dish_name", d.getString("name")).put("quantity", String.valueOf(e.getValue())).put("cost", money(cost)));
		}
		q.subTotal = round2(q.subTotal);
		if (!q.items.isEmpty() && q.subTotal < pricing.optDouble("min_order")) q.fail("Minimum order value is Rs " + money(pricing.optDouble("min_order")) + ". Please add a little more.");
		q.delivery = q.items.isEmpty() || q.subTotal >= pricing.optDouble("free_delivery_above", Double.MAX_VALUE) ? 0 : pricing.optDouble("delivery_charge");
		String code = str(cart, "coupon");
		if (code != null) {
			q.coupon = code.toUpperCase(Locale.ROOT);
			q.couponMessage = applyCoupon(u, q);
			q.couponApplied = q.couponMessage == null;
			if (q.couponApplied) q.couponMessage = "Coupon " + q.coupon + " applied. You save Rs " + money(q.discount) + "!";
			else q.discount = 0;
		}
		q.fee = pricing.optDouble("convenience_fee");
		q.tax = round2((q.subTotal - q.discount) * pricing.optDouble("tax_rate"));
		q.serviceTax = round2((q.subTotal - q.discount) * pricing.optDouble("service_tax_rate"));
		q.amount = (int) Math.max(0, Math.round(q.subTotal - q.discount + q.delivery + q.tax + q.serviceTax + q.fee));
		return q;
	}

	/** Checks the coupon (or a user's referral code) against the cart and sets the discount; returns the reason when it doesn't apply. */
	String applyCoupon(User u, Quote q) {
		JSONObject c = coupons.get(q.coupon), ref = data.optJSONObject("referral");
		String today = LocalDate.now(clock).toString();
		if (c == null) {
			User referrer = userByReferral(q.coupon);
			if (referrer == null) return "Sorry, " + q.coupon + " isn't a valid coupon code.";
			if (ref == null || !ref.optBoolean("active")) return "Referral offers are closed right now.";
			if (u == null) return "Please log in to use a referral code.";
			if (referrer == u) return "You can't use your own referral code.";
			if (hasOrders(u)) return "Referral codes work only on your first order.";
			if (referralUses(referrer) >= ref.optInt("max_uses")) return "This referral code has no uses left.";
			if (q.subTotal < ref.optDouble("referee_min_order")) return "Add items worth Rs " + money(ref.optDouble("referee_min_order") - q.subTotal) + " more to use this code.";
			q.discount = Math.min(ref.optDouble("referee_discount"), q.subTotal);
			q.referrerId = referrer.id;
			return null;
		}
		q.couponRule = c;
		if (c.has("valid_to") && today.compareTo(c.optString("valid_to")) > 0) return "Sorry, " + q.coupon + " has expired.";
		if (c.has("valid_from") && today.compareTo(c.optString("valid_from")) < 0) return q.coupon + " isn't active yet.";
		if (c.has("zones") && !contains(c.optJSONArray("zones"), q.zone)) return q.coupon + " isn't valid in your area.";
		if (c.optBoolean("first_order_only") && (u == null || hasOrders(u))) return q.coupon + " is valid only on your first order.";
		if (c.has("per_user_limit") && u != null && couponUses(u, q.coupon) >= c.optInt("per_user_limit")) return "You've already used " + q.coupon + " " + c.optInt("per_user_limit") + " times.";
		if (c.has("total_limit") && couponUses(null, q.coupon) >= c.optInt("total_limit")) return q.coupon + " has been fully redeemed.";
		if (q.subTotal < c.optDouble("min_order")) return "Add items worth Rs " + money(c.optDouble("min_order") - q.subTotal) + " more to use " + q.coupon + ".";
		String type = c.optString("type");
		double v = c.optDouble("value");
		q.discount = type.equals("percent") ? Math.round(q.subTotal * v / 100) : type.equals("delivery") ? q.delivery : v;
		if (c.has("max_discount")) q.discount = Math.min(q.discount, c.optDouble("max_discount"));
		q.discount = Math.min(q.discount, q.subTotal + q.delivery);
		return null;
	}

	// ---- wallet

	Txn txn(User u, Order o, String type, String mode, double amount, String status) {
		Txn t = new Txn();
		t.id = "T" + nextTxn++;
		t.userId = u.id;
		t.orderId = o == null ? null : o.id;
		t.type = type;
		t.mode = mode;
		t.amount = round2(amount);
		t.status = status;
		t.createdAt = now();
		txns.put(t.id, t);
		return t;
	}

	/** The user's wallet transactions, with the referral cashback of delivered referee orders. */
	List<Txn> walletTxns(User u) {
		List<Txn> out = new ArrayList<>();
		for (Txn t : txns.values()) if (t.userId.equals(u.id) && !t.type.equals("PAYMENT")) out.add(t);
		JSONObject ref = data.optJSONObject("referral");
		for (Order o : orders.values())
			if (u.id.equals(o.referrerId) && status(o) == 5 && ref != null) {
				Txn t = new Txn();
				t.id = "RC" + o.id;
				t.userId = u.id;
				t.orderId = o.id;
				t.type = "CASHBACK";
				t.mode = "REFERRAL";
				t.status = "success";
				t.amount = ref.optDouble("referrer_cashback");
				t.createdAt = slot(o.slotId).end.toInstant().toEpochMilli();
				out.add(t);
			}
		return out;
	}

	double balance(User u) {
		double b = 0;
		for (Txn t : walletTxns(u)) if (t.status.equals("success")) b += t.type.equals("ORDER_DEBIT") ? -t.amount : t.amount;
		return round2(Math.max(0, b));
	}

	// ---- orders

	Order newOrder(User u, Quote q, int slotId, Address a, String method, boolean takeStock) {
		Order o = new Order();
		o.id = "YM" + nextOrder++;
		o.userId = u.id;
		o.q = q;
		o.slotId = slotId;
		o.zone = q.zone;
		o.localityId = a.localityId;
		o.addressText = a.name + ": " + a.text + (a.landmark.isEmpty() ? "" : ", " + a.landmark) + ", " + localities.get(a.localityId).optString("display_name");
		o.method = method;
		o.coupon = q.couponApplied ? q.coupon : null;
		o.referrerId = q.couponApplied ? q.referrerId : null;
		o.createdAt = now();
		orders.put(o.id, o);
		if (takeStock) moveStock(o.zone, q.items, -1);
		return o;
	}

	/** 1 received, 2 cooking, 3 packed, 4 out for delivery, 5 delivered (by the slot's time), 6 cancelled. */
	int status(Order o) {
		if (o.cancelled) return 6;
		Slot s = slot(o.slotId);
		long n = now(), start = s.start.toInstant().toEpochMilli();
		if (n < start - s.tpl.optInt("cutoff_minutes", 60) * 60000L) return 1;
		if (n < start - 20 * 60000L) return 2;
		if (n < start) return 3;
		return n < s.end.toInstant().toEpochMilli() ? 4 : 5;
	}

	boolean cancellable(Order o) {
		return status(o) == 1 && !o.payment.equals("failed");
	}

	/** Cancels an order: returns its stock, fails pending payments and refunds what was paid (wallet or online) to YumCash. */
	double cancel(Order o, String reason) {
		o.cancelled = true;
		o.cancelReason = reason;
		moveStock(o.zone, o.q.items, 1);
		double refund = 0;
		for (Txn t : new ArrayList<>(txns.values())) {
			if (!o.id.equals(t.orderId)) continue;
			if (t.status.equals("pending")) t.status = "failed";
			else if (t.status.equals("success") && (t.type.equals("ORDER_DEBIT") || t.type.equals("PAYMENT"))) refund += t.amount;
		}
		if (refund > 0) txn(users.get(o.userId), o, "REFUND", "YUMCASH", refund, "success");
		return round2(refund);
	}

	/** Records the outcome of an order's online payment as the app reports it. */
	void settle(Order o, Txn t, boolean paid, String ref, boolean viaWallet) {
		if (!t.status.equals("pending")) return;
		t.paymentRef = ref;
		if (!paid) {
			t.status = "failed";
			o.payment = "failed";
			cancel(o, "Payment failed");
			return;
		}
		t.status = "success";
		if (viaWallet) {
			t.type = "ISSUE";
			User u = users.get(o.userId);
			txn(u, o, "ORDER_DEBIT", "YUMCASH", Math.min(o.q.amount, balance(u)), "success");
			o.paidVia = "YUMCASH";
		} else {
			t.type = "PAYMENT";
			o.paidVia = t.mode;
		}
		o.payment = "paid";
	}

	double paidFor(Order o, String type) {
		double s = 0;
		for (Txn t : txns.values()) if (o.id.equals(t.orderId) && t.type.equals(type) && t.status.equals("success")) s += t.amount;
		return s;
	}

	static final String[] STATUS = {"", "Order received", "Being cooked", "Packed & ready", "Out for delivery", "Delivered", "Cancelled"};

	JSONObject orderJson(Order o) throws Exception {
		Slot s = slot(o.slotId);
		int st = status(o);
		double due = o.payment.equals("cod") ? round2(o.q.amount - paidFor(o, "ORDER_DEBIT")) : 0;
		String payStatus = o.cancelled ? (o.payment.equals("failed") ? "Payment failed" : "Cancelled") : o.payment.equals("pending") ? "Payment pending"
				: o.payment.equals("cod") ? (st == 5 ? "Paid" : "Pay on delivery") : "Paid";
		String method = o.paidVia != null ? o.paidVia : o.method;
		JSONObject summary = new JSONObject().put("total_cost", String.valueOf(o.q.amount)).put("sub_total", money(o.q.subTotal)).put("total_discount", money(o.q.discount))
				.put("total_tax", money(o.q.tax + o.q.serviceTax)).put("convenience_fee", money(o.q.fee)).put("delivery_charge", money(o.q.delivery))
				.put("amount_to_pay", !o.cancelled && due > 0 && st < 5 ? money(due) : o.cancelled ? "0" : "Paid").put("dish_details", o.q.lines);
		return new JSONObject().put("order_id", o.id).put("is_cancellable", cancellable(o)).put("status", STATUS[st]).put("status_code", st)
				.put("created_at", Instant.ofEpochMilli(o.createdAt).atZone(tz).format(DateTimeFormatter.ofPattern("d MMM, h:mm a", Locale.ENGLISH)))
				.put("cost_multiplier", String.valueOf(o.q.multiplier)).put("time_slot", slotText(s))
				.put("scheduled_date", s.start.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH))).put("address", o.addressText)
				.put("coupon", o.coupon == null ? "" : o.coupon).put("cancel_reason", o.cancelReason == null ? "" : o.cancelReason).put("feedback_given", o.feedbackGiven)
				.put("order_summary", summary).put("payment_details", new JSONObject().put("payment_method", method).put("payment_status", payStatus));
	}
}
