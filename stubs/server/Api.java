/*
 * Serves a local imitation of the app's backend. route() maps each request path to a handler that
 * reads parameters through Req and reads or changes the shared Store: users, tokens, addresses,
 * orders and wallet transactions. Every JSON answer uses one envelope. success() wraps the data
 * and lifts its message to the top, and failure() puts the message both at the top and inside
 * data. Handlers that need a login call need(), and route() turns the AuthFail it throws into a
 * failure with token_valid false. Paying is two steps: placeOrder creates the order and a pending
 * transaction, and razorpayOrder or postPayment later settles it through Store.settle.
 */
package server;

import com.sun.net.httpserver.Headers;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Store.Address;
import server.Store.Order;
import server.Store.Quote;
import server.Store.Txn;
import server.Store.User;

/** One handler per endpoint (E1-E36 of shared/notes/api.md), each computed from the request and the Store. */
final class Api {
	final Store store;
	/** phone -> last temporary password "sent by SMS" */
	final Map<String, String> sms = new HashMap<>();
	private final Random random = new Random();

	Api(Store store) {
		this.store = store;
	}

	static final class Req {
		final String path;
		final JSONObject p;
		final Headers headers;

		Req(String path, JSONObject p, Headers headers) {
			this.path = path;
			this.p = p;
			this.headers = headers;
		}

		/** A parameter from the query, form or JSON body; absent, empty and "null" are all null. */
		String s(String k) {
			return Store.str(p, k);
		}

		String token() {
			String t = headers.getFirst("token");
			return t != null && !t.trim().isEmpty() && !t.trim().equals("null") ? t.trim() : s("token");
		}
	}

	static final class AuthFail extends Exception {
	}

	// ---- envelope

	static JSONObject success(JSONObject data) throws Exception {
		JSONObject o = new JSONObject().put("success", true).put("data", data);
		return data.has("message") ? o.put("message", data.get("message")) : o;
	}

	static JSONObject failure(String message) {
		try {
			return new JSONObject().put("success", false).put("message", message).put("data", new JSONObject().put("message", message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject o(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	User user(Req r) {
		String t = r.token();
		return t == null || !store.tokens.containsKey(t) ? null : store.users.get(store.tokens.get(t));
	}

	User need(Req r) throws AuthFail {
		User u = user(r);
		if (u == null) throw new AuthFail();
		return u;
	}

	Object route(Req r) throws Exception {
		try {
			switch (r.path) {
				case "/v2/user/is-exists": return isExists(r);
				case "/v2/user/send-otp": return sendOtp(r);
				case "/v2/user/login": return login(r);
				case "/v2/user/logout": return logout(r);
				case "/v2/user/update": return updateUser(r);
				case "/v2/user/change-password": return changePassword(r);
				case "/v2/locality/get-all": return success(o("localities", new JSONArray(store.localities.values())));
				case "/v2/user/address": return addresses(r);
				case "/v2/user/address/create": case "/v2/user/address/update": return saveAddress(r);
				case "/v2/user/address/delete": return deleteAddress(r);
				case "/v2/get-menu-all-vendors": return menu(r);
				case "/v2/get-addons": return addons(r);
				case "/v2/slot/get-by-zone-and-threshold-and-vendor": return slots(r);
				case "/v2/coupon/apply": return r.p.has("prev_coupon_code") ? previousCoupon(r) : review(r);
				case "/v2/payment-methods/get": return paymentMethods(r);
				case "/v2/yumcash/get": return yumcash(r);
				case "/v2/create-wallet-txn": return createWalletTxn(r);
				case "/v2/razorpay/add-money": return addMoney(r);
				case "/v2/place-order": return placeOrder(r);
				case "/v2/razorpay/pay": case "/v2/razorpay/add-money-and-order": return razorpayOrder(r);
				case "/v2/order/post-payment": return postPayment(r);
				case "/v2/order/history": return history(r);
				case "/v2/cancel-order": return cancelOrder(r);
				case "/v2/get-feedback": return feedbackForm(r);
				case "/v2/put-feedback": return putFeedback(r);
				case "/v2/dialog/get": return dialog(r);
				case "/v2/dialog/post": return dialogPost(r);
				case "/v2/put-user-tag": return userTag(r);
				case "/v2/dialog/get-offers": return offers(r);
				case "/v2/contactus/get-talk-options": return talkOptions();
				case "/v2/contactus/submit-query": return submitQuery(r);
				case "/v2/faq/get": return faq(r);
				case "/v2/coupon/referral-status": return referralStatus(r);
				case "/v2/coupon/referral-levels": return referralLevels(r);
				// The checksum is only a hash of the posted parameters, made with no merchant key,
				// and payt_STATUS is always 1.
				case "/paytm/generateChecksum.php": return o("CHECKSUMHASH", Store.hash(r.p.toString()), "ORDER_ID", r.s("ORDER_ID"), "payt_STATUS", "1");
				case "/paytm/verifyChecksum.php": return paytmVerify(r);
				case "/wallet/pay": return walletPage(r);
				default:
					if (store.data.getJSONObject("pages").has(r.path)) return "<html><body>" + store.data.getJSONObject("pages").getString(r.path) + "</body></html>";
					return r.path.endsWith(".png") || r.path.endsWith(".jpg") ? ApiServer.PNG_MARK : null;
			}
		} catch (AuthFail e) {
			return failure("Please login again to continue").put("token_valid", false);
		}
	}

	// ---- E1-E6 account

	static boolean validPhone(String phone) {
		return phone != null && phone.matches("\\d{10}");
	}

	JSONObject isExists(Req r) throws Exception {
		String phone = r.s("user_phone");
		if (!validPhone(phone)) return failure("Please enter your 10-digit phone number");
		User u = store.userByPhone(phone);
		return success(o("user_exists", u != null && u.verified));
	}

	JSONObject sendOtp(Req r) throws Exception {
		String phone = r.s("user_phone");
		if (!validPhone(phone)) return failure("Please enter your 10-digit phone number");
		User u = store.userByPhone(phone);
		if (u == null) u = store.newUser(phone);
		String temp = String.format("%06d", random.nextInt(1000000));
		u.tempPass = Store.hash(temp);
		u.tempExpiry = store.now() + 15 * 60000L;
		// No SMS goes out. The plain password is kept in sms and printed to standard output, where
		// a test or a developer can read it, while the user keeps only its hash.
		sms.put(phone, temp);
		System.out.println("[sms] " + phone + ": Your temporary password is " + temp + ". It is valid for 15 minutes.");
		return success(o("message", "Hi! We've sent a temporary password to your phone ending in " + phone.substring(6) + ". Use it to log in."));
	}

	boolean passwordMatches(User u, String password) throws Exception {
		if (password == null) return false;
		String h = Store.hash(password);
		return h.equals(u.passHash) || (h.equals(u.tempPass) && store.now() < u.tempExpiry);
	}

	JSONObject login(Req r) throws Exception {
		String phone = r.s("phone");
		User u = validPhone(phone) ? store.userByPhone(phone) : null;
		if (u == null) return failure("We couldn't find an account for this number. Please get a temporary password to sign up.");
		if (!passwordMatches(u, r.p.optString("password"))) return failure("That password isn't right. Please try again, or get a temporary password.");
		u.verified = true;
		String token = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(token, u.id);
		return success(o("user", store.userJson(u, token), "message", u.name.isEmpty() ? "Welcome!" : "Welcome back, " + u.name + "!"));
	}

	JSONObject logout(Req r) throws Exception {
		need(r);
		store.tokens.remove(r.token());
		return success(o("message", "Logged out"));
	}

	JSONObject updateUser(Req r) throws Exception {
		User u = need(r);
		String name = r.s("name"), email = r.s("email"), phone = r.s("phone");
		if (phone != null && !phone.equals(u.phone)) return failure("Your phone number can't be changed here. Please log out and log in with the new number.");
		if (name != null && !name.matches("[A-Za-z]+( [A-Za-z]+)*")) return failure("Please enter a valid name");
		if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return failure("Please enter a valid email address");
		if (name != null) u.name = name;
		if (email != null) u.email = email;
		return success(o("user", store.userJson(u, null), "message", "Profile updated"));
	}

	JSONObject changePassword(Req r) throws Exception {
		User u = need(r);
		String password = r.p.optString("password");
		if (!passwordMatches(u, r.p.optString("current_password"))) return failure("Your current password is incorrect");
		if (password.length() < 6 || password.length() > 25) return failure("Your new password must be 6 to 25 characters long");
		u.passHash = Store.hash(password);
		u.tempPass = null;
		return success(o("message", "Password changed successfully"));
	}

	// ---- E7-E11 addresses

	JSONObject addresses(Req r) throws Exception {
		User u = need(r);
		JSONArray list = new JSONArray();
		for (Address a : store.addresses.values()) if (a.userId.equals(u.id) && !a.deleted) list.put(store.addressJson(a));
		return success(o("address", list));
	}

	Address owned(User u, String id) {
		Address a = id == null ? null : store.addresses.get(id);
		return a == null || a.deleted || !a.userId.equals(u.id) ? null : a;
	}

	JSONObject saveAddress(Req r) throws Exception {
		User u = need(r);
		boolean create = r.path.endsWith("create");
		Address a = create ? new Address() : owned(u, r.s("id"));
		if (a == null) return failure("We couldn't find this address");
		String text = r.s("address"), locality = r.s("locality_id"), type = r.s("type");
		if (text == null) return failure("Please enter your address");
		if (locality == null || !store.localities.containsKey(locality)) return failure("Please pick your locality from the list");
		int t = type != null && type.matches("[123]") ? Integer.parseInt(type) : 3;
		String name = r.s("address_name") != null ? r.s("address_name") : new String[]{"", "Home", "Office", "Other"}[t];
		store.saveAddress(a, u, name, text, r.s("landmark"), locality, t);
		return success(o("address", store.addressJson(a), "message", create ? "Address saved" : "Address updated"));
	}

	JSONObject deleteAddress(Req r) throws Exception {
		Address a = owned(need(r), r.s("id"));
		if (a == null) return failure("We couldn't find this address");
		a.deleted = true;
		return success(o("message", "Address deleted"));
	}

	// ---- E12-E16 menu, slots, pricing

	String zone(Req r) {
		String z = store.zoneOfLocality(r.s("locality_id"));
		return z != null ? z : store.stock.containsKey(String.valueOf(r.s("zone_id"))) ? r.s("zone_id") : null;
	}

	JSONObject menu(Req r) throws Exception {
		JSONObject locality = r.s("locality_id") == null ? null : store.localities.get(r.s("locality_id"));
		if (locality == null && r.s("latitude") != null && r.s("longitude") != null) {
			double lat = Double.parseDouble(r.s("latitude")), lon = Double.parseDouble(r.s("longitude")), best = 25;
			for (JSONObject l : store.localities.values()) {
				double km = Math.hypot(lat - l.getDouble("latitude"), (lon - l.getDouble("longitude")) * Math.cos(Math.toRadians(lat))) * 111;
				if (km < best) {
					best = km;
					locality = l;
				}
			}
		}
		if (locality == null) return failure("Sorry, we don't deliver to your area yet. Please pick one of our localities.");
		JSONObject data = store.menu(locality.getString("zone_id"), user(r), null, new HashSet<>());
		JSONObject extras = new JSONObject(store.data.getJSONObject("extras").toString()).put("locality", locality).put("min_app_version", store.data.optInt("min_app_version"));
		String version = r.s("app_version") != null ? r.s("app_version") : r.headers.getFirst("app_version");
		if (version != null && version.matches("-?\\d+") && !version.equals("-1")) extras.put("is_deprecated", Integer.parseInt(version) < store.data.optInt("min_app_version"));
		return success(data.put("extras", extras));
	}

	String cartGroup(JSONObject cart, Set<String> ids) throws Exception {
		String group = Store.str(cart, "group_id");
		JSONObject ds = cart.optJSONObject("dishes");
		for (Iterator<String> it = ds == null ? new ArrayList<String>().iterator() : ds.keys(); it.hasNext(); ) {
			String id = it.next();
			if (!store.dishes.containsKey(id)) continue;
			ids.add(id);
			if (group == null) group = store.groupOf(store.dishes.get(id));
		}
		return group;
	}

	JSONObject addons(Req r) throws Exception {
		String zone = zone(r);
		if (zone == null) return failure("Please pick your delivery locality first");
		Set<String> ids = new HashSet<>();
		return success(store.menu(zone, user(r), cartGroup(r.p, ids), ids));
	}

	JSONObject slots(Req r) throws Exception {
		String zone = zone(r);
		if (zone == null) return failure("Please pick your delivery locality first");
		JSONArray parents = store.slotParents(zone, cartGroup(r.p, new HashSet<>()));
		return success(o("slots", parents, "message", parents.length() == 0 ? store.data.getJSONObject("extras").optString("no_slots_message") : "Pick a delivery slot"));
	}

	static JSONObject row(String label, String key, String value) throws Exception {
		return o("label", label, key, value);
	}

	JSONObject review(Req r) throws Exception {
		User u = need(r);
		Quote q = store.quote(u, r.p, false, true, false);
		u.lastCart = new JSONObject(r.p.toString());
		JSONObject pricing = store.data.getJSONObject("pricing");
		JSONArray rows = new JSONArray().put(row("Sub-total", "amount", Store.money(q.subTotal)));
		if (q.multiplier != 1) rows.put(row("Slot pricing", "text", (q.multiplier < 1 ? "-" : "+") + Math.round(Math.abs(q.multiplier - 1) * 100) + "% on food"));
		rows.put(row("Delivery charge", "amount", Store.money(q.delivery)));
		if (q.discount > 0) rows.put(row("You save", "amount", Store.money(q.discount)));
		rows.put(row("Taxes", "amount", Store.money(q.tax + q.serviceTax)));
		if (q.fee > 0) rows.put(row("Convenience fee", "amount", Store.money(q.fee)));
		rows.put(row("Total", "amount", String.valueOf(q.amount)));
		double more = pricing.optDouble("free_delivery_above") - q.subTotal;
		JSONObject d = o("checks_passed", q.ok, "message", !q.ok ? q.message : q.couponApplied ? null : q.coupon != null ? q.couponMessage : "Your order looks good!", "coupon_applied", q.couponApplied,
				"paytm_promo", String.valueOf(q.couponApplied && q.couponRule != null && q.couponRule.optBoolean("paytm_promo")),
				"promo_message", q.delivery > 0 && more > 0 ? "Add items worth Rs " + Store.money(more) + " more for free delivery" : "Yay! Free delivery on this order",
				"review_data", rows, "amount", q.amount, "sub_total", q.subTotal, "delivery_charge", q.delivery, "discount", q.discount, "tax", q.tax, "service_tax", q.serviceTax,
				"convenience_fee", q.fee, "multiplier", q.multiplier);
		if (q.couponApplied && q.couponRule != null && q.couponRule.has("allowed_methods"))
			d.put("allowed_payment_methods", o("message", q.coupon + " is valid only with " + q.couponRule.getJSONArray("allowed_methods").join(", ").replace("\"", ""), "allowed_methods", q.couponRule.getJSONArray("allowed_methods")));
		if (r.p.optBoolean("show_suggestions") && q.zone != null) d.put("suggestions", store.menu(q.zone, u, q.group, q.items.keySet()));
		return success(d);
	}

	JSONObject previousCoupon(Req r) throws Exception {
		User u = need(r);
		JSONObject cart = u.lastCart == null ? new JSONObject() : new JSONObject(u.lastCart.toString());
		Quote q = store.quote(u, cart.put("coupon", r.s("prev_coupon_code")), false, false, false);
		return success(o("coupon_applied", q.couponApplied, "message", q.couponMessage, "discount", q.discount, "amount", q.amount));
	}

	// ---- E17-E23 payment methods, wallet, orders, payments

	JSONObject paymentMethods(Req r) throws Exception {
		need(r);
		JSONArray out = new JSONArray(), src = store.data.getJSONArray("payment_methods");
		for (int i = 0; i < src.length(); i++) {
			JSONObject m = new JSONObject(src.getJSONObject(i).toString());
			// The wallet's label is its own (a disabled wallet's reason, which the profile shows); the
			// balance comes from /yumcash/get, so no figure goes there to go stale
			if (m.getString("name").equals("YUMCASH") && m.optInt("is_enabled", 1) == 1)
				m.put("promo_message_short", store.data.getJSONObject("wallet").optString("promo_message_short"));
			out.put(m);
		}
		return success(o("payment_methods", out));
	}

	JSONObject yumcash(Req r) throws Exception {
		User u = need(r);
		Map<String, Double> sums = new HashMap<>();
		JSONArray history = new JSONArray();
		for (Txn t : store.walletTxns(u)) {
			if (!t.status.equals("success")) continue;
			sums.merge(t.type, t.amount, Double::sum);
			history.put(o("yum_txn_id", t.id, "type", t.type, "amount", Store.money(t.amount), "order_id", t.orderId == null ? "" : t.orderId,
					"date", Instant.ofEpochMilli(t.createdAt).atZone(store.tz).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH))));
		}
		JSONArray rows = new JSONArray().put(row("Balance", "amount", Store.money(store.balance(u)))).put(row("Added by you", "amount", Store.money(sums.getOrDefault("ISSUE", 0.0))))
				.put(row("Cashback earned", "amount", Store.money(sums.getOrDefault("CASHBACK", 0.0)))).put(row("Refunds", "amount", Store.money(sums.getOrDefault("REFUND", 0.0))))
				.put(row("Spent on orders", "amount", Store.money(sums.getOrDefault("ORDER_DEBIT", 0.0))));
		JSONObject w = store.data.getJSONObject("wallet");
		return success(o("amount", store.balance(u), "promo_message", w.optString("promo_message"), "promo_message_short", w.optString("promo_message_short"), "balance", rows, "transactions", history));
	}

	JSONObject createWalletTxn(Req r) throws Exception {
		User u = need(r);
		String amount = r.s("txn_amount");
		int max = store.data.getJSONObject("wallet").optInt("max_add", 10000);
		if (amount == null || !amount.matches("\\d{1,6}") || Integer.parseInt(amount) < 1 || Integer.parseInt(amount) > max) return failure("Please enter a whole amount between Rs 1 and Rs " + max);
		Txn t = store.txn(u, null, "ISSUE", "RAZORPAY", Integer.parseInt(amount), "pending");
		return success(o("yum_txn_id", t.id, "amount", amount, "redirect_url", "https://www.shop.example/wallet/pay?yum_txn_id=" + t.id, "message", "Taking you to the payment page..."));
	}

	static boolean sameAmount(String sent, double amount) {
		try {
			return Math.abs(Double.parseDouble(sent) - amount) < 0.01;
		} catch (Exception e) {
			return false;
		}
	}

	JSONObject addMoney(Req r) throws Exception {
		User u = need(r);
		Txn t = store.txns.get(String.valueOf(r.s("yum_txn_id")));
		if (t == null || !t.userId.equals(u.id) || t.orderId != null || !t.type.equals("ISSUE")) return failure("We couldn't find this YumCash transaction");
		if (!sameAmount(r.s("amount"), t.amount)) return failure("The amount doesn't match this transaction");
		if (t.status.equals("pending")) {
			t.paymentRef = r.s("razorpay_payment_id");
			t.status = t.paymentRef != null ? "success" : "failed";
			JSONObject w = store.data.getJSONObject("wallet");
			if (t.paymentRef != null && t.amount >= w.optDouble("bonus_min")) store.txn(u, null, "CASHBACK", "YUMCASH", t.amount * w.optDouble("bonus_percent") / 100, "success");
		}
		return success(o("message", t.status.equals("success") ? "Rs " + Store.money(t.amount) + " added to your YumCash. Balance: Rs " + Store.money(store.balance(u))
				: "Payment failed. No money was added to your YumCash.", "amount", store.balance(u)));
	}

	JSONObject placeOrder(Req r) throws Exception {
		User u = need(r);
		Object c = r.p.opt("cart");
		JSONObject cart = c instanceof JSONObject ? new JSONObject(c.toString()) : c instanceof String ? new JSONObject((String) c) : null;
		if (cart == null) return failure("Your cart is empty. Add something yummy first!");
		if (r.s("address_id") != null) cart.put("address_id", r.s("address_id"));
		String method = r.s("payment_method");
		JSONObject pm = null;
		JSONArray methods = store.data.getJSONArray("payment_methods");
		for (int i = 0; i < methods.length(); i++) if (methods.getJSONObject(i).getString("name").equals(method)) pm = methods.getJSONObject(i);
		if (Store.str(cart, "slot_id") == null) return failure("Please pick a delivery slot.");
		if (method == null) return failure("Please choose a payment method.");
		if (pm == null || pm.optInt("is_enabled", 1) != 1) return failure((pm == null ? method : pm.optString("display_name")) + " isn't available right now. Please choose another payment method.");
		Quote q = store.quote(u, cart, true, true, false);
		if (!q.ok) return failure(q.message);
		if (q.coupon != null && !q.couponApplied) return failure(q.couponMessage);
		if (q.couponRule != null && q.couponRule.has("allowed_methods") && !Store.contains(q.couponRule.getJSONArray("allowed_methods"), method))
			return failure(q.coupon + " is valid only with " + q.couponRule.getJSONArray("allowed_methods").join(", ").replace("\"", "") + ". Please change the payment method or remove the coupon.");
		String name = r.s("name"), email = r.s("email");
		if (name != null && name.matches("[A-Za-z]+( [A-Za-z]+)*")) u.name = name;
		if (email != null && email.contains("@")) u.email = email;
		boolean useYumcash = r.p.optBoolean("use_yumcash");
		double balance = store.balance(u);
		Order ord = store.newOrder(u, q, cart.getInt("slot_id"), store.addresses.get(Store.str(cart, "address_id")), method, true);
		ord.useYumcash = useYumcash;
		JSONObject d = o("order_id", ord.id, "amount", q.amount, "is_redirect_needed", false, "amount_to_pay", "0");
		Txn t = null;
		if (q.amount == 0) ord.payment = "paid";
		else if (method.equals("COD")) {
			ord.payment = "cod";
			if (useYumcash && balance > 0) t = store.txn(u, ord, "ORDER_DEBIT", "YUMCASH", Math.min(balance, q.amount), "success");
			d.put("amount_to_pay", Store.money(q.amount - (t == null ? 0 : t.amount)));
		} else if (method.equals("YUMCASH") && balance >= q.amount) {
			t = store.txn(u, ord, "ORDER_DEBIT", "YUMCASH", q.amount, "success");
			ord.payment = "paid";
			ord.paidVia = "YUMCASH";
		} else {
			boolean wallet = method.equals("YUMCASH") || useYumcash;
			double toPay = wallet ? q.amount - Math.min(balance, q.amount) : q.amount;
			t = store.txn(u, ord, wallet ? "ISSUE" : "PAYMENT", method.equals("YUMCASH") ? "RAZORPAY" : method, toPay, "pending");
			d.put("amount_to_pay", Store.money(toPay)).put("is_redirect_needed", method.equals("YUMCASH"));
		}
		if (t != null) d.put("yum_txn_id", t.id);
		JSONObject ref = referralObject(u);
		d.put("is_referral_present", ref != null);
		if (ref != null) d.put("referral_object", ref);
		return success(d.put("message", "Order " + ord.id + " placed"));
	}

	JSONObject referralObject(User u) throws Exception {
		JSONObject ref = store.data.getJSONObject("referral");
		int left = ref.optInt("max_uses") - store.referralUses(u);
		if (!ref.optBoolean("active") || left <= 0) return null;
		return o("title", ref.optString("title"), "message", ref.optString("message"), "referral_code", u.referralCode, "remaining_coupon_text", "Uses left on your code",
				"uses_left", String.valueOf(left), "share_message", String.format(ref.optString("share_message"), u.referralCode), "referral_code_title", ref.optString("coupon_label"));
	}

	Order ownedOrder(User u, String id) {
		Order o = id == null ? null : store.orders.get(id);
		return o == null || !o.userId.equals(u.id) ? null : o;
	}

	JSONObject razorpayOrder(Req r) throws Exception {
		User u = need(r);
		Order ord = ownedOrder(u, r.s("order_id"));
		Txn t = store.txns.get(String.valueOf(r.s("yum_txn_id")));
		if (ord == null || t == null || !ord.id.equals(t.orderId)) return failure("We couldn't find this payment");
		if (!sameAmount(r.s("amount"), t.amount)) return failure("The amount doesn't match this payment");
		String paymentId = r.s("razorpay_payment_id");
		store.settle(ord, t, paymentId != null, paymentId, r.path.endsWith("add-money-and-order"));
		// A failed payment gets no message: the app then shows its own payment-failed text.
		return success(o("message", t.status.equals("success") ? "Payment successful. Order " + ord.id + " is confirmed!" : null,
				"order_id", ord.id, "payment_status", t.status));
	}

	JSONObject postPayment(Req r) throws Exception {
		User u = need(r);
		Txn t = store.txns.get(String.valueOf(r.s("yum_txn_id")));
		Order ord = t == null || !t.userId.equals(u.id) ? null : store.orders.get(String.valueOf(t.orderId));
		if (ord == null) return failure("We couldn't find this payment. If money was deducted, it will be refunded in a few days.");
		String status = r.s("STATUS") != null ? r.s("STATUS") : store.paytmStatus.get(ord.id);
		store.settle(ord, t, "TXN_SUCCESS".equals(status), r.s("TXNID"), t.type.equals("ISSUE"));
		return t.status.equals("success") ? success(o("message", "Order placed. Thank you!", "order_id", ord.id))
				: failure("Your Paytm payment didn't go through, so order " + ord.id + " was cancelled. Please try again.");
	}

	Object paytmVerify(Req r) throws Exception {
		// Every checksum is answered as valid without being checked. The posted STATUS is kept per
		// ORDER_ID, so postPayment can use it when the app sends none.
		if (r.s("ORDER_ID") != null && r.s("STATUS") != null) store.paytmStatus.put(r.s("ORDER_ID"), r.s("STATUS"));
		return o("IS_CHECKSUM_VALID", "Y", "ORDER_ID", r.s("ORDER_ID"), "STATUS", r.s("STATUS"));
	}

	Object walletPage(Req r) throws Exception {
		// A bare page naming the transaction. It takes no payment and changes no status; only
		// addMoney sets the status.
		Txn t = store.txns.get(String.valueOf(r.s("yum_txn_id")));
		return "<html><body><h3>YumCash top-up</h3><p>" + (t == null ? "Unknown transaction" : "Transaction " + t.id + ": Rs " + Store.money(t.amount) + " (" + t.status + ")") + "</p></body></html>";
	}

	// ---- E24-E27 orders and feedback

	JSONObject history(Req r) throws Exception {
		User u = need(r);
		List<Order> mine = new ArrayList<>();
		for (Order ord : store.orders.values()) if (ord.userId.equals(u.id)) mine.add(ord);
		mine.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
		JSONArray list = new JSONArray();
		for (Order ord : mine) list.put(store.orderJson(ord));
		JSONObject s = store.data.getJSONObject("support");
		return success(o("show_graphic", mine.isEmpty(), "contact_number", s.optString("contact_number"), "chat_url", s.optString("chat_url"), "orders", list));
	}

	JSONObject cancelOrder(Req r) throws Exception {
		Order ord = ownedOrder(need(r), r.s("order_id"));
		if (ord == null) return failure("We couldn't find this order");
		if (ord.cancelled) return failure("This order is already cancelled");
		if (!store.cancellable(ord)) return failure("Sorry, this order can't be cancelled any more. The kitchen has started on it.");
		double refund = store.cancel(ord, r.s("cancel_reason") == null ? "Reason unknown" : r.s("cancel_reason"));
		return success(o("message", "Order cancelled." + (refund > 0 ? " Rs " + Store.money(refund) + " has been refunded to your YumCash." : "") + " Can't wait to serve you again :)", "order_id", ord.id));
	}

	/** The order feedback can be given for, or the reason it can't. */
	Object feedbackOrder(User u, Req r) {
		if (r.s("order_id") == null) return null;
		Order ord = ownedOrder(u, r.s("order_id"));
		if (ord == null) return "We couldn't find this order";
		if (store.status(ord) != 5) return "You can share feedback once your order is delivered.";
		return ord.feedbackGiven ? "You've already shared feedback for this order. Thanks!" : ord;
	}

	JSONObject feedbackForm(Req r) throws Exception {
		Object ord = feedbackOrder(need(r), r);
		if (ord instanceof String) return failure((String) ord);
		return success(o("feedback_cards", store.data.getJSONArray("feedback_form"), "order_id", r.s("order_id")));
	}

	JSONObject putFeedback(Req r) throws Exception {
		User u = need(r);
		Object ord = feedbackOrder(u, r);
		if (ord instanceof String) return failure((String) ord);
		JSONArray cards = store.data.getJSONArray("feedback_form");
		JSONObject answers = new JSONObject();
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			String v = r.s(card.getString("key"));
			if (card.getString("type").equals("rating")) {
				double rating = v == null ? 0 : Double.parseDouble(v);
				if (rating < 1 || rating > 5) return failure("Please rate: " + card.getString("text"));
			}
			if (v != null) answers.put(card.getString("key"), v);
		}
		store.feedback.add(o("user_id", u.id, "order_id", r.s("order_id"), "answers", answers, "at", store.now()));
		if (ord != null) ((Order) ord).feedbackGiven = true;
		return success(o("message", "Feedback submitted. Thanks :)"));
	}

	// ---- E28-E30 dialogs, likes

	boolean answered(User u, String dialogId, String orderId) {
		for (JSONObject a : store.dialogAnswers)
			if (u != null && u.id.equals(a.optString("user_id")) && dialogId.equals(a.optString("id")) && (orderId == null || orderId.equals(a.optJSONObject("params") == null ? null : a.optJSONObject("params").optString("order_id"))))
				return true;
		return false;
	}

	JSONObject dialog(Req r) throws Exception {
		User u = user(r);
		if (u == null && r.s("user_id") != null) u = store.users.get(r.s("user_id"));
		String zone = zone(r);
		Order delivered = null;
		for (Order ord : store.orders.values())
			if (u != null && ord.userId.equals(u.id) && store.status(ord) == 5 && (delivered == null || ord.slotId > delivered.slotId)) delivered = ord;
		JSONArray dialogs = store.data.getJSONArray("dialogs");
		for (int i = 0; i < dialogs.length(); i++) {
			JSONObject d = new JSONObject(dialogs.getJSONObject(i).toString());
			boolean nps = d.optString("trigger").equals("delivered_order");
			if (nps && (delivered == null || answered(u, d.getString("id"), delivered.id))) continue;
			if (!nps && (answered(u, d.getString("id"), null) || (d.has("zones") && (zone == null || !Store.contains(d.getJSONArray("zones"), zone))))) continue;
			d.remove("trigger");
			d.remove("zones");
			d.remove("thanks_message");
			return success(d.put("params", nps ? o("order_id", delivered.id) : new JSONObject()));
		}
		return failure("No dialog right now");
	}

	JSONObject dialogPost(Req r) throws Exception {
		User u = user(r);
		JSONObject def = null;
		JSONArray dialogs = store.data.getJSONArray("dialogs");
		for (int i = 0; i < dialogs.length(); i++) if (dialogs.getJSONObject(i).getString("id").equals(r.s("id"))) def = dialogs.getJSONObject(i);
		if (def == null) return failure("This dialog has expired");
		Map<String, String> given = new HashMap<>();
		JSONArray posted = r.p.optJSONArray("elements");
		for (int i = 0; posted != null && i < posted.length(); i++) given.put(posted.getJSONObject(i).optString("id"), Store.str(posted.getJSONObject(i), "tag_value"));
		JSONArray elements = def.getJSONArray("elements");
		for (int i = 0; i < elements.length(); i++) {
			JSONObject e = elements.getJSONObject(i);
			JSONObject params = e.optJSONObject("params");
			if (params != null && params.optInt("is_mandatory") == 1 && given.get(e.getString("id")) == null) return failure("Please answer: " + e.optString("title"));
		}
		store.dialogAnswers.add(o("id", def.getString("id"), "type", r.s("type"), "user_id", u == null ? "" : u.id, "params", r.p.optJSONObject("params"), "elements", posted, "at", store.now()));
		return success(o("message", def.optString("thanks_message", "Thanks!")));
	}

	JSONObject userTag(Req r) throws Exception {
		User u = need(r);
		JSONObject params = r.p.optJSONObject("params");
		String item = Store.str(params, "item_id");
		if (!"item_liked".equals(r.s("field_key")) || item == null || !store.dishes.containsKey(item)) return failure("We couldn't save that");
		if ("1".equals(r.s("field_value"))) u.likes.add(item);
		else u.likes.remove(item);
		return success(o("item_id", item, "is_liked", u.likes.contains(item) ? 1 : 0));
	}

	// ---- E31-E36 offers, support, FAQ, referral

	JSONObject offers(Req r) throws Exception {
		String zone = zone(r), today = java.time.LocalDate.now(store.clock).toString();
		JSONArray out = new JSONArray();
		for (JSONObject c : store.coupons.values()) {
			if (c.has("valid_to") && today.compareTo(c.getString("valid_to")) > 0) continue;
			if (c.has("zones") && zone != null && !Store.contains(c.getJSONArray("zones"), zone)) continue;
			String type = c.getString("type"), discount = type.equals("percent") ? Math.round(c.getDouble("value")) + "% OFF" : type.equals("delivery") ? "FREE DELIVERY" : "Rs " + Store.money(c.getDouble("value")) + " OFF";
			JSONObject offer = new JSONObject(c.getJSONObject("offer").toString()).put("params", o("discount", discount))
					.put("elements", new JSONArray().put(o("id", "coupon-" + c.getString("code"), "action_type", "coupon", "tag_name", "coupon", "title", "Use code", "params", o("code", c.getString("code")))));
			out.put(offer);
		}
		return success(o("offers", out));
	}

	JSONObject talkOptions() throws Exception {
		JSONObject s = store.data.getJSONObject("support");
		return success(o("talk_options", new JSONArray().put(o("type", "email", "query_types", s.getJSONArray("email_query_types")))
				.put(o("type", "phone", "number", s.getString("contact_number"), "call_title", s.optString("call_title"), "call_message", s.optString("call_message")))
				.put(o("type", "chat", "chat_url", s.getString("chat_url"), "chat_title", s.optString("chat_title"), "chat_message", s.optString("chat_message")))));
	}

	JSONObject submitQuery(Req r) throws Exception {
		String name = r.s("name"), email = r.s("email"), message = r.s("message"), type = r.s("query_type") == null ? "1" : r.s("query_type");
		boolean known = type.equals("1");
		JSONArray types = store.data.getJSONObject("support").getJSONArray("email_query_types");
		for (int i = 0; i < types.length(); i++) known |= types.getJSONObject(i).getString("id").equals(type);
		if (name == null) return failure("Please enter your name");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return failure("Please enter a valid email address");
		if (message == null) return failure("Please tell us what it's about");
		if (!known) return failure("Please select a query type");
		User u = user(r);
		String id = "Q" + store.nextQuery++;
		store.queries.add(o("id", id, "user_id", u == null ? "" : u.id, "name", name, "email", email, "message", message, "query_type", type, "at", store.now()));
		return success(o("message", "Query received (ticket " + id + "). We'll get back to you soon :)", "ticket_id", id));
	}

	JSONObject faq(Req r) throws Exception {
		String zone = zone(r);
		JSONArray out = new JSONArray(), src = store.data.getJSONArray("faqs");
		for (int i = 0; i < src.length(); i++) {
			JSONObject f = src.getJSONObject(i);
			if (!f.has("zones") || (zone != null && Store.contains(f.getJSONArray("zones"), zone))) out.put(o("question", f.getString("question"), "answer", f.getString("answer")));
		}
		return success(o("faq", out));
	}

	JSONObject levelFor(int friends) throws Exception {
		JSONArray levels = store.data.getJSONObject("referral").getJSONArray("levels");
		for (int i = 0; i < levels.length(); i++) if (friends < levels.getJSONObject(i).getInt("max")) return levels.getJSONObject(i);
		return levels.getJSONObject(levels.length() - 1);
	}

	JSONObject referralStatus(Req r) throws Exception {
		User u = need(r);
		JSONObject ref = store.data.getJSONObject("referral");
		if (!ref.optBoolean("active"))
			return failure("Referral offers are closed right now").put("no_referral_title", ref.optString("no_referral_title")).put("no_referral_text", "Referral isn't available at present. Please come back in a while.");
		int friends = store.referralUses(u), left = Math.max(0, ref.optInt("max_uses") - friends);
		double cashback = 0;
		for (Txn t : store.walletTxns(u)) if (t.mode.equals("REFERRAL")) cashback += t.amount;
		JSONArray referees = new JSONArray();
		for (Order ord : store.orders.values())
			if (u.id.equals(ord.referrerId) && !ord.cancelled) {
				User f = store.users.get(ord.userId);
				referees.put(row(f.name.isEmpty() ? "XXXXXX" + f.phone.substring(6) : f.name, "text", store.status(ord) == 5 ? "Rs " + Store.money(ref.optDouble("referrer_cashback")) + " earned" : "Order on the way"));
			}
		JSONObject level = levelFor(friends);
		JSONArray levels = ref.getJSONArray("levels");
		String next = "FINISH";
		for (int i = 0; i + 1 < levels.length(); i++) if (levels.getJSONObject(i) == level) next = levels.getJSONObject(i + 1).optString("text");
		return success(o("referral_code", u.referralCode, "message", ref.optString("message"), "share_message", String.format(ref.optString("share_message"), u.referralCode),
				"is_active", left > 0, "banner_title", ref.optString("banner_title"), "ribbon_text", ref.optString("ribbon_text"), "coupon_label", ref.optString("coupon_label"),
				"uses_left_label_1", "Uses left", "uses_left", String.valueOf(left), "uses_left_label_2", "of " + ref.optInt("max_uses"),
				"no_referral_title", ref.optString("no_referral_title"), "no_referral_text", ref.optString("no_referral_text"),
				"referee_coupon_title", "Friends who used your code", "referral_stats_heading", "Referral Details",
				"no_of_friends_referred", String.valueOf(friends), "total_cashback_earned", Store.money(cashback), "heading_top", "Invite friends", "heading_bottom", "Earn YumCash",
				"extra_fields", new JSONArray().put(row("Friends referred", "text", String.valueOf(friends))).put(row("Cashback earned", "amount", Store.money(cashback))),
				"referee_coupons", referees, "current_value", friends, "current_value_text", friends + (friends == 1 ? " friend" : " friends"), "target_value_text", next,
				"referral_level", o("min", level.getInt("min"), "max", level.getInt("max"), "step_size", 1, "min_label", level.getInt("min") + " friends", "max_label", level.getInt("max") + " friends",
						"current_level_id", level.getString("id"), "min_text", level.optString("text"), "max_text", next),
				"referral_levels_text_top", "Refer more, earn more", "referral_levels_text_bottom", "Rs " + Store.money(ref.optDouble("referrer_cashback")) + " YumCash for every friend"));
	}

	JSONObject referralLevels(Req r) throws Exception {
		User u = user(r);
		JSONArray out = new JSONArray(), levels = store.data.getJSONObject("referral").getJSONArray("levels");
		for (int i = 0; i < levels.length(); i++) {
			JSONObject l = new JSONObject(levels.getJSONObject(i).toString());
			l.remove("min");
			l.remove("max");
			out.put(l);
		}
		return success(o("levels", out, "current_level_id", u == null ? levels.getJSONObject(0).getString("id") : levelFor(store.referralUses(u)).getString("id")));
	}
}
