/*
 * Models one placed order, built either from a server JSON object by fromJSON or from a Parcel,
 * and shown through read-only getters. It also runs the cancel flow. showCancelDialog builds a
 * confirmation dialog and a progress dialog on first use. Pressing "Yes" calls cancel, which sends
 * a RequestCancelOrder carrying the reason taken from the dialog. onCancelled and
 * onCancelledWithReason close the progress dialog and pass the result to the callback set by
 * setOnCancelCallback. The Parcel constructor reads the fields in the same order writeToParcel
 * writes them.
 */
package com.eltaren.models;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.eltaren.customViews.DialogCancelOrder;
import com.eltaren.customViews.YumistProgressDialog;
import com.eltaren.network.RequestCancelOrder;
import com.eltaren.utilities.BooleanCallback;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Parcelable {

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel parcel) {
            return new Order(parcel);
        }

        @Override
        public Order[] newArray(int i) {
            return new Order[i];
        }
    };
    public String orderId = "";
    /**
     * Built once by initCancelDialog and reused by later showCancelDialog calls.
     */
    DialogCancelOrder cancelDialog;
    YumistProgressDialog progressDialog;
    String reason;
    private String timeSlot = "";
    /**
     * Set by fromJSON when the JSON has order_summary. Not written to the parcel, so a restored
     * order reports false.
     */
    private boolean orderSummaryPresent;
    /**
     * Set by fromJSON when the JSON has payment_details. Like orderSummaryPresent, it reads back
     * as false from a parcel.
     */
    private boolean paymentDetailsPresent;
    private String totalCost;
    private String totalDiscount;
    private String totalTax;
    private String status;
    private String address;
    private boolean cancellable = false;
    /**
     * Null when the order had no summary. An entry can be null if that dish's JSON lacked a field.
     */
    private ListItem[] items;
    /**
     * 0 by default; fromJSON puts -1 here when status_code is missing.
     */
    private int statusCode = 0;
    private String paymentMethod;
    private String paymentStatus;
    private String amountToPay;
    private String convenienceFee;
    /**
     * Set by initCancelDialog and passed to RequestCancelOrder in cancel.
     */
    private Context context;
    private BooleanCallback cancelCallback;
    private RequestCancelOrder cancelTask;
    private String createdAt;
    private String scheduledDate;
    private String deliveryCharge;
    private String costMultiplier;

    Order() {

    }

    /**
     * Each read must match writeToParcel in order and type. A field read out of order shifts every
     * later one.
     */
    public Order(Parcel parcel) {
        orderId = parcel.readString();
        timeSlot = parcel.readString();
        scheduledDate = parcel.readString();
        totalCost = parcel.readString();
        totalTax = parcel.readString();
        totalDiscount = parcel.readString();
        // readParcelableArray returns a Parcelable[], not a ListItem[], so the elements are cast
        // one by one. Casting the whole array would throw ClassCastException.
        // An order without order_summary wrote a null array, which reads back as null.
        Parcelable[] itemsParcelArray = parcel.readParcelableArray(ListItem.class.getClassLoader());
        if (itemsParcelArray != null) {
            items = new ListItem[itemsParcelArray.length];
            for (int c = 0; c < itemsParcelArray.length; c++) {
                items[c] = (ListItem) itemsParcelArray[c];
            }
        }
        // The flag travels as an int, 1 for true and 0 for false.
        cancellable = (parcel.readInt() == 1);
        status = parcel.readString();
        statusCode = parcel.readInt();
        address = parcel.readString();
        createdAt = parcel.readString();
        paymentMethod = parcel.readString();
        paymentStatus = parcel.readString();
        amountToPay = parcel.readString();
        deliveryCharge = parcel.readString();
        costMultiplier = parcel.readString();
        convenienceFee = parcel.readString();
    }

    /**
     * The convenience fee is not a parameter; fromJSON sets it afterwards with setConvenienceFee.
     * Note that createdAt comes before orderId in the parameter list.
     */
    public Order(String createdAt, String orderId, String scheduledDate, String timeSlot, String totalCost, String totalDiscount, String totalTax, ListItem[] items, String status, String address, int statusCode, boolean cancellable, String paymentMethod, String paymentStatus, String amountToPay, String deliveryCharge, String costMultiplier) {
        this.orderId = orderId;
        this.timeSlot = timeSlot;
        this.totalCost = totalCost;
        this.totalDiscount = totalDiscount;
        this.scheduledDate = scheduledDate;
        this.totalTax = totalTax;
        this.items = items;
        this.cancellable = cancellable;
        this.status = status;
        this.paymentMethod = paymentMethod;
        this.paymentStatus = paymentStatus;
        this.amountToPay = amountToPay;
        this.createdAt = createdAt;
        this.statusCode = statusCode;
        this.deliveryCharge = deliveryCharge;
        this.costMultiplier = costMultiplier;
        this.address = address;
    }

    /**
     * Only order_id is required at the top level; other fields default to "" and statusCode to -1.
     * With order_summary present, total_cost and dish_details are also required. Any exception is
     * logged and null is returned.
     */
    public static Order fromJSON(JSONObject jsonObject) {
        Order order = null;
        try {
            String orderId = jsonObject.getString("order_id");
            boolean cancellable = jsonObject.optBoolean("is_cancellable", false);
            String createdAt = jsonObject.optString("created_at", "");
            String status = jsonObject.optString("status", "");
            String costMultiplier = jsonObject.optString("cost_multiplier", "");
            int statusCode = jsonObject.optInt("status_code", -1);
            String timeSlot = jsonObject.optString("time_slot", "");
            String scheduledDate = jsonObject.optString("scheduled_date");
            String address = jsonObject.optString("address", "");
            boolean orderSummaryPresent = false;

            String totalDiscount = "";
            String totalTax = "";
            String totalCost = "";
            String convenienceFee = "";
            String deliveryCharge = "";
            String amountToPay = "";

            ListItem[] items = null;

            if (jsonObject.has("order_summary")) {
                orderSummaryPresent = true;
                JSONObject orderSummaryObject = jsonObject.getJSONObject("order_summary");
                totalDiscount = orderSummaryObject.optString("total_discount", "");
                totalTax = orderSummaryObject.optString("total_tax", "");
                totalCost = orderSummaryObject.getString("total_cost");
                convenienceFee = orderSummaryObject.optString("convenience_fee", "");
                deliveryCharge = orderSummaryObject.optString("delivery_charge", "");
                amountToPay = orderSummaryObject.optString("amount_to_pay", "");
                JSONArray dishDetails = orderSummaryObject.getJSONArray("dish_details");
                if (dishDetails != null) {
                    int len = dishDetails.length();
                    items = new ListItem[len];
                    for (int c = 0; c < len; c++) {
                        JSONObject obj = dishDetails.getJSONObject(c);
                        // A dish missing a name, quantity or cost leaves a null in its slot, and
                        // the rest of the order still parses.
                        try {
                            items[c] = new ListItem(obj.getString("dish_name"), obj.getString("quantity"), obj.getString("cost"));
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }

            boolean paymentDetailsPresent = false;

            String paymentMethod = "";
            String paymentStatus = "";

            if (jsonObject.has("payment_details")) {
                paymentDetailsPresent = true;
                JSONObject paymentDetails = jsonObject.getJSONObject("payment_details");

                paymentMethod = paymentDetails.optString("payment_method", "");
                paymentStatus = paymentDetails.optString("payment_status", "");
            }

            order = new Order(
                    createdAt,
                    orderId,
                    scheduledDate,
                    timeSlot,
                    totalCost,
                    totalDiscount,
                    totalTax,
                    items,
                    status,
                    address,
                    statusCode,
                    cancellable,
                    paymentMethod,
                    paymentStatus,
                    amountToPay,
                    deliveryCharge,
                    costMultiplier
            );

            order.setConvenienceFee(convenienceFee);
            order.setPaymentDetailsPresent(paymentDetailsPresent);
            order.setOrderSummaryPresent(orderSummaryPresent);

        } catch (Exception e) {
            MyApplication.logMessage("Order::fromJSON() trouble creating Order from JSON");
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Orders that fail to parse are skipped. An error while reading the array ends the loop but
     * keeps the orders already added.
     */
    public static ArrayList<Order> parseJSONArray(JSONArray jsonArray) {
        MyApplication.logMessage("Order::parseJSONArray()");
        ArrayList<Order> result = new ArrayList<>();
        try {
            for (int c = 0; c < jsonArray.length(); c++) {
                Order o = fromJSON(jsonArray.getJSONObject(c));
                if (o != null) result.add(o);
            }
        } catch (Exception e) {
            MyApplication.logMessage("Order::parseJSONArray() Trouble generating ArrayList");
            e.printStackTrace();
        }
        return result;
    }

    private void initCancelDialog(Context context) {
        this.context = context; // was never set, so the cancel request had no screen to show its retry view on
        // The progress dialog cannot be closed by the user and stays until onCancelled or
        // onCancelledWithReason dismisses it.
        progressDialog = new YumistProgressDialog(context);
        progressDialog.setTitle("Cancelling");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        cancelDialog = new DialogCancelOrder(context, this);
        // Closes the confirmation, sends the request, then shows the progress dialog until the
        // result arrives.
        cancelDialog.setConfirmButton("Yes", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Order.this.cancelDialog.cancel();
                cancel();
                Order.this.progressDialog.show();
            }
        });
        cancelDialog.setCancelButton("No", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Order.this.cancelDialog.cancel();
            }
        });
    }

    public String getConvenienceFee() {
        return convenienceFee;
    }

    /**
     * The dialog is built with the context of the first view passed in. Both buttons close it with
     * cancel(), so the cancel listener re-enables the calling view in either case. The listener is
     * replaced on each call and so always targets the latest view.
     */
    public void showCancelDialog(final View view) {
        if (cancelDialog == null) {
            initCancelDialog(view.getContext());
        }
        cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (view != null) view.setEnabled(true);
            }
        });

        cancelDialog.show();
    }

    public void setOnCancelCallback(BooleanCallback callback) {
        MyApplication.logMessage("Order::setOnCancelCallback()");
        cancelCallback = callback;
    }

    public void setConvenienceFee(String convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    /**
     * progressDialog is created only in initCancelDialog, so this expects the cancel dialog to
     * have been built.
     */
    public void onCancelled(boolean success) {
        MyApplication.logMessage("Order::onCancelled( " + success + " )");
        progressDialog.dismiss();
        if (cancelCallback != null) {
            cancelCallback.onResult(success);
        } else {
            MyApplication.logMessage("Order::onCancelled( " + success + " ) callback not instantiated");
        }
    }

    /**
     * Does the same work as onCancelled and forwards only success to the callback.
     */
    public void onCancelledWithReason(boolean success, String message) {
        MyApplication.logMessage("Order::onCancelled( " + success + " )");
        progressDialog.dismiss();
        if (cancelCallback != null) {
            cancelCallback.onResult(success);
        } else {
            MyApplication.logMessage("Order::onCancelled( " + success + " ) callback not instantiated");
        }
    }

    /**
     * The parse only checks that the amount is numeric; the original text is kept. For example,
     * "120.50" becomes "Rs. 120.50/-", while "Paid" is returned unchanged. A null amount makes
     * parseFloat throw NullPointerException, which the generic catch handles, so "" is returned.
     */
    public String getPaymentRemainingAmount() {
        String amountToPayString = "";
        try {
            Float.parseFloat(amountToPay);
            amountToPayString = String.format(Locale.US, "Rs. %s/-", amountToPay);
        } catch (NumberFormatException nfe) {
            MyApplication.logMessage("Order::getPaymentRemainingAmount() The value of paymentRemainingAmount is not a number, using string as it is");
            amountToPayString = amountToPay;
        } catch (Exception ignored) {
            MyApplication.logMessage("Order::getPaymentRemainingAmount() Couldn't parse 'amount_to_pay'");
            ignored.printStackTrace();
        }
        return amountToPayString;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPaymentDetailsPresent(boolean paymentDetailsPresent) {
        this.paymentDetailsPresent = paymentDetailsPresent;
    }

    public String getScheduledDate() {
        return scheduledDate;
    }

    public void setOrderSummaryPresent(boolean orderSummaryPresent) {
        this.orderSummaryPresent = orderSummaryPresent;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public YumistProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Each call creates a new request. The reason is attached only when the confirmation dialog
     * exists.
     */
    public void cancel() {
        MyApplication.logMessage("Order::cancel()");
        cancelTask = new RequestCancelOrder(context);
        if (cancelDialog != null) cancelTask.setCancelReason(cancelDialog.getReason());
        cancelTask.cancel(this);
    }

    public String getReason() {
        return reason;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public String getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public ListItem[] getItems() {
        return items;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public boolean isPaymentDetailsPresent() {
        return paymentDetailsPresent;
    }

    public boolean isOrderSummaryPresent() {
        return orderSummaryPresent;
    }

    public String getCostMultiplier() {
        return costMultiplier;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    /**
     * Order must match the Parcel constructor. The two presence flags are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orderId);
        parcel.writeString(timeSlot);
        parcel.writeString(scheduledDate);
        parcel.writeString(totalCost);
        parcel.writeString(totalTax);
        parcel.writeString(totalDiscount);
        parcel.writeParcelableArray(items, i);
        parcel.writeInt(cancellable ? 1 : 0);
        parcel.writeString(status);
        parcel.writeInt(statusCode);
        parcel.writeString(address);
        parcel.writeString(createdAt);
        parcel.writeString(paymentMethod);
        parcel.writeString(paymentStatus);
        parcel.writeString(amountToPay);
        parcel.writeString(deliveryCharge);
        parcel.writeString(costMultiplier);
        parcel.writeString(convenienceFee);
    }
}
