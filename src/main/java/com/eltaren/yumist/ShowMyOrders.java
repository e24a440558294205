/*
 * Shows the signed-in user's past orders in a list and offers call and chat support actions in the
 * options menu. onStart queues an order-history GET on the app's Volley queue, and both the
 * success and error listeners end in onOrdersReceived. That method parses the reply and stores the
 * support phone and chat URL in static fields shared by every instance. It then toggles the menu
 * items and shows the list, the empty-state overlay, a retry or error overlay, or the login
 * screen. Tapping an order goes through the adapter callback to the status screen. onCreate must
 * run first, since it builds the overlay, the loader view and the adapter that the later steps
 * use.
 */
package com.eltaren.yumist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltaren.adapters.OrderAdapter;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Order;
import com.eltaren.models.UserSession;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.MenuTinter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ShowMyOrders extends DrawerActivity implements OrderAdapter.OrderCallback {

    /**
     * Replaced with a new list on each reply, then handed to the adapter.
     */
    ArrayList<Order> orders;
    private String ordersUrl;
    SharedPreferences prefs;
    /**
     * Static, so a value from an earlier reply outlives this instance and stays in place for
     * replies that never set it, such as failed ones.
     */
    private static String carePhone;
    private static String chatUrl;
    /**
     * These flags drive visibility of the menu items; nothing in this class sets them back to
     * false.
     */
    private boolean carePhoneAvailable = false;
    private boolean chatAvailable = false;
    String userPhone;
    View cartCounterPadding;
    Activity activity;
    DrawerActivity navigator;
    RelativeLayout orderCardContainer;
    OrderAdapter ordersAdapter;
    private RecyclerView ordersRecycler;

    /**
     * Null until onCreateOptionsMenu runs. The update helpers skip null items, and the menu
     * callback reapplies the flags once it creates them.
     */
    private MenuItem callUsItem;
    private MenuItem chatItem;

    /**
     * Registers this activity as the adapter callback so a tap reaches onOrderSelected; runs once
     * from onCreate, and ordersAdapter must exist before any reply arrives because
     * onOrdersReceived uses it without a null check.
     */
    private void initRecycler() {
        MyApplication.logMessage("ShowMyOrders::initRecycler()");
        ordersRecycler = (RecyclerView) findViewById(R.id.orders_rv_recycler);

        ordersRecycler.setItemAnimator(new DefaultItemAnimator());
        ordersRecycler.setLayoutManager(new LinearLayoutManager(this));
        ordersAdapter = new OrderAdapter();
        ordersAdapter.setCallback(this);
        ordersRecycler.setAdapter(ordersAdapter);
    }

    /**
     * Copies carePhoneAvailable onto the item when the menu already exists; otherwise
     * onCreateOptionsMenu applies it later.
     */
    private void updateCallUsItem() {
        if (callUsItem != null) {
            callUsItem.setVisible(this.carePhoneAvailable);
            callUsItem.setEnabled(this.carePhoneAvailable);
        }
    }

    private void updateChatItem() {
        if (chatItem != null) {
            chatItem.setEnabled(this.chatAvailable);
            chatItem.setVisible(this.chatAvailable);
        }
    }

    /**
     * Intent.putExtra only accepts this argument if Order is Serializable or Parcelable; a null
     * order is only logged and no screen opens.
     */
    private void openOrderStatus(Order order) {
        MyApplication.logMessage("ShowMyOrders::callOrderStatusActivity()");

        if (order != null) {
            Intent intent = new Intent(this, OrderStatus.class);
            MyApplication.logMessage("ShowMyOrders::callOrderStatusActivity() before packing bundle and calling activity");
            intent.putExtra("order_object", order);
            startActivity(intent);
            MyApplication.logMessage("ShowMyOrders::callOrderStatusActivity() activity called");
        } else {
            MyApplication.logMessage("ShowMyOrders::callOrderStatusActivity() order passed is null. Can't call activity");
        }
    }

    @Override
    public String getTrackingName() {
        return getString(R.string.ga_category_show_my_orders);
    }

    /**
     * The position is only logged; the order object itself is what the status screen receives.
     */
    @Override
    public void onOrderSelected(Order selected, int position) {
        MyApplication.logMessage("ShowMyOrders::onOrderClick() item at position " + position + " clicked");
        openOrderStatus(selected);
    }
    /**
     * Called from onCreate with the cart's current state, after cartCounterPadding has been looked
     * up; the helpers only log if that view is missing.
     */
    public void setCartCounterVisible(boolean cartShown) {
        if (cartShown)
            showCartCounterPadding();
        else
            hideCartCounterPadding();
    }

    public static void setChatUrl(String url) {
        ShowMyOrders.chatUrl = url;
    }

    public static void setCarePhone(String phone) {
        ShowMyOrders.carePhone = phone;
    }

    /**
     * Also called from the options menu with a null view, which is never read. A null or empty
     * chatUrl shows a toast instead of firing an ACTION_VIEW intent.
     */
    public void chat(View view) {
        if(CommonUtilities.isNullOrEmpty(chatUrl)) {
            showDownToast("Uh-oh! Chat isn't available right now.\nPlease reach out using the other options.");
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)));
        }
    }

    /**
     * Sets the flag and the static phone, updates the item if the menu exists, then invalidates
     * the menu so onCreateOptionsMenu rebuilds it with the flag applied.
     */
    public void enableCallUs(String phoneNumber) {
        this.carePhoneAvailable = true;
        setCarePhone(phoneNumber);
        updateCallUsItem();
        supportInvalidateOptionsMenu();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeSlidingTab in the task,
     * so going back from the menu does not land here again.
     */
    public void gotoMenu(View view) {
        MyApplication.logMessage("ShowMyOrders::gotoMenu()");
        Intent intent = new Intent(this, HomeSlidingTab.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same sequence as enableCallUs, for the chat item and URL.
     */
    public void enableChat(String chatUrl) {
        this.chatAvailable = true;
        setChatUrl(chatUrl);
        updateChatItem();
        supportInvalidateOptionsMenu();
    }

        public void showCartCounterPadding() {
        if (cartCounterPadding != null)
            cartCounterPadding.setVisibility(View.VISIBLE);
        else
            MyApplication.logMessage("ShowMyOrders::showCartCounterPadding() counterPadding is null");
    }

    public void hideCartCounterPadding() {
        if (cartCounterPadding != null)
            cartCounterPadding.setVisibility(View.GONE);
        else
            MyApplication.logMessage("ShowMyOrders::hideCartCounterPadding() counterPadding is null");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_show_my_orders);
        this.cartCounterPadding = findViewById(R.id.orders_v_cart_counterpadding);
        orderCardContainer = (RelativeLayout) findViewById(R.id.orders_rl_loader_layout);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // The overlay has to exist before onStart, which can show the empty state before any reply
        // arrives.
        this.overlay = new OverlayHelper(this);

        this.activity = this;
        this.navigator = this; // was never set, so an expired login ended in the empty state instead of login
        setCartCounterVisible(YumistCart.isCartShown());
        ordersUrl = "https://api.orders.example/v2/order/history";
        initRecycler();
    }

    /**
     * Success defaults to true when the key is absent, so a reply without it is read as
     * successful. With show_graphic false, optString turns a missing contact_number or chat_url
     * into an empty string and the orders are parsed; with show_graphic true the list stays empty.
     * On failure the branches are tried in order: login for token_valid false, then a retry view
     * when offline, then the generic error overlay.
     */
    private void onOrdersReceived(JSONObject jsonObject) {
        // Starting from an empty list means no failure path shows stale orders.
        orders = new ArrayList<>();
        try {
            if (jsonObject != null) {
                MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() JSONObject = " + jsonObject.toString());

                if (jsonObject.optBoolean("success", true)) {
                    // getJSONObject and getBoolean throw when data or show_graphic is missing. The
                    // catch below swallows the error, orders stays empty, and because success was
                    // true the empty state appears.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (!dataObject.getBoolean("show_graphic")) {
                        MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() Retrieving orders from JSON");
                        ShowMyOrders.setCarePhone(dataObject.optString("contact_number", ""));
                        setChatUrl(dataObject.optString("chat_url"));

                        orders = Order.parseJSONArray(dataObject.getJSONArray("orders"));
                    } else
                        MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() API sent \"show_graphic\" = true");
                } else {
                    MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() success variable was false. ");

                    if (!jsonObject.optBoolean("token_valid", true)) {
                        navigator.showLoginBeforeActivity(navigator);
                    } else if (!MyApplication.isNetworkAvailable()) {
                        // The retry button re-checks connectivity first, so a tap while still
                        // offline does nothing and the view stays up.
                        showRetryView(MyApplication.serverUnreachableMessage,  MyApplication.retryMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyApplication.updateNetworkState();
                                if(MyApplication.isNetworkAvailable()) {
                                    hideLoadingOverlay();
                                    showOrderLoader(true);
                                    populateOrders(userPhone);
                                }
                            }
                        });
                    } else {
                        // Retry hides this overlay and reloads; the new reply decides what is
                        // shown next.
                        overlay.showGraphicOverlayWithButton(R.drawable.ic_something_went_wrong, MyApplication.errorTitle, MyApplication.errorSubtitle, "RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideOverlay(view);
                                showOrderLoader(true);
                                populateOrders(userPhone);
                            }
                        });
                    }
                }
            } else {
                MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() JSON Object is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every reply, failed ones included, so a phone or URL stored by an earlier
        // load still enables its item.
        if (!CommonUtilities.isNullOrEmpty(ShowMyOrders.getCarePhone())) {
            MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() carePhone - " + ShowMyOrders.getCarePhone());
            enableCallUs(ShowMyOrders.getCarePhone());
        } else
            MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() carePhone not retrieved");

        if (!CommonUtilities.isNullOrEmpty(ShowMyOrders.getChatUrl())) {
            MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() chatUrl - " + ShowMyOrders.getChatUrl());
            enableChat(ShowMyOrders.getChatUrl());
        } else
            MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() chatUrl not retrieved");

        // The loader is hidden and the adapter refreshed on every path, including failures that
        // leave the list empty.
        showOrderLoader(false);
        ordersAdapter.setOrders(orders);
        ordersAdapter.notifyDataSetChanged();

        // parseJSONArray may return null, so null is treated like an empty list. A failed reply
        // keeps its retry or error overlay instead of the empty state.
        if (orders != null && orders.size() > 0) {
            MyApplication.logMessage("showMyOrders::onJSONObjReceived() Orders are present");
            showEmptyState(false);
        } else if (jsonObject == null || jsonObject.optBoolean("success", true)) {
            MyApplication.logMessage("ShowMyOrders::onJSONObjReceived() Orders are not present");
            showEmptyState(true);
        }
    }

    /**
     * A null container is only logged; the visibility change is skipped.
     */
    private void showOrderLoader(boolean state) {
        MyApplication.logMessage("ShowMyOrders::showOrderLoader( " + state + " )");
        if (orderCardContainer != null) {
            if (state)
                orderCardContainer.setVisibility(View.VISIBLE);
            else {
                orderCardContainer.setVisibility(View.GONE);
            }
        } else
            MyApplication.logMessage("ShowMyOrders::showOrderLoader(" + state + " ) orderCardContainer is null");

        MyApplication.logMessage("ShowMyOrders::showOrderLoader( " + state + " ) finished");
    }

    /**
     * The empty state goes through the same overlay helper as the error overlay, and its button
     * leads to the menu screen through gotoMenu.
     */
    private void showEmptyState(boolean show) {
        if(show) {
            overlay.showGraphicOverlayWithButton(R.drawable.ic_dish_cover, "Your first meal for today", "is just taps away.", "Keep it Yum", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoMenu(view);
                }
            });
        } else {
            hideOverlay(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // findItem returns null when an id is absent from the menu, which the update helpers
        // tolerate; returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.menu_order_status, menu);

        super.onCreateOptionsMenu(menu);
        callUsItem = menu.findItem(R.id.action_call_us);
        chatItem = menu.findItem(R.id.action_chat);

        updateCallUsItem();
        updateChatItem();

        MenuTinter.tintMenu(this, menu, R.color.signature_colour);

        return true;
    }

    public static String getCarePhone() {
        return carePhone;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void dialPhone(String number) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + number));
        startActivity(dialIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_call_us:
                trackStringEvent(R.string.ga_action_order_status_call);
                dialPhone(ShowMyOrders.getCarePhone());
                break;
            case R.id.action_chat:
                trackStringEvent(R.string.ga_action_order_status_chat);
                chat(null);
                break;
        }

        // Handled items still fall through to the parent, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public static String getChatUrl() {
        return chatUrl;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads on every start, so coming back from the status screen refreshes the list.
        // Showing the loader after queuing still works because Volley delivers the reply later on
        // the main thread, after this method returns.
        if(UserSession.isUserVerified()) {
            populateOrders(UserSession.getUserPhone());
            showOrderLoader(true);
        } else {
            showOrderLoader(false);
            showEmptyState(true);
        }

        updateCallUsItem();
    }

    /**
     * The phone argument is only checked and logged; the request itself reads user_phone and token
     * from UserSession.
     */
    private void populateOrders(final String phone) {
        MyApplication.logMessage("ShowMyOrders::populateOrders()");
        if (phone == null || phone.length() != 10)
            MyApplication.logMessage("ShowMyOrders::populateOrders() phone is null");

        MyApplication.logMessage("ShowMyOrders::populateOrders() phone = " + phone);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_phone", UserSession.getUserPhone());
        params.put("token", UserSession.getToken());
        params.put("platform", "android");
        params.put("app_version", String.valueOf(MyApplication.versionCode));

        MyApplication.logMessage("ShowMyOrders::populateOrders() pinging URL : '" + ordersUrl + "'");

        // A null success body is only logged, which leaves the screen as it was.
        CustomRequest orderHistoryRequest = CustomRequest.newGetRequest(
                ordersUrl,
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    MyApplication.logMessage("ShowMyOrders::populateOrders() Volley orders Response is null");
                } else {
                    MyApplication.logMessage("ShowMyOrders::populateOrders() Volley orders Response: " + response.toString());
                    onOrdersReceived(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request is passed on as a new JSON object marked through
                // withSuccessFlag(false), so network errors reach the same handling as a server
                // reply.
                JSONObject error = new JSONObject();
                JsonResponseUtils.withSuccessFlag(error, false);
                onOrdersReceived(error);

            }

        });
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(orderHistoryRequest, "Get orders request");
        MyApplication.logMessage("ShowMyOrders::populateOrders() phone being sent is " + prefs.getString("user_phone",
                ""));
    }
}
