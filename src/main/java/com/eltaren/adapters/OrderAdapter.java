/*
 * Shows Order objects in a RecyclerView, each in an OrderLayout row, and reports a tapped row to
 * an OrderCallback with the order and its index. setOrders and setCallback only store their
 * arguments, so the adapter never refreshes itself. Callers must notify the RecyclerView after
 * changing orders.
 */
package com.eltaren.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.eltaren.customViews.OrderLayout;
import com.eltaren.models.ItemViewHolder;
import com.eltaren.models.Order;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter {
    private OrderCallback callback;
    ArrayList<Order> orders;

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ItemViewHolder)viewHolder,position);
    }

    /**
     * A missing callback or an index outside the list throws inside the try block and is only
     * logged.
     */
    private void fireCallback(int index) {
        MyApplication.logMessage("OrderAdapter::fireCallback("+index+")");
        try {
            callback.onOrderSelected(orders.get(index),index);
        }
        catch (Exception e) {
            MyApplication.logMessage("OrderAdapter::fireCallback(" + index + ") couldn't fire callback:");
            e.printStackTrace();
        }
    }

    public interface OrderCallback {
        void onOrderSelected(Order order, int index);
    }

    public void setCallback(OrderCallback onSelected) {
        this.callback = onSelected;
    }
    /**
     * The click listener fires the callback with the position from this bind. A view that is not
     * an OrderLayout, or a missing order, is only logged.
     */
    public void bindHolder(ItemViewHolder holder, int position) {

        try {
            final OrderLayout view = (OrderLayout) holder.getItem().getView();
            view.setData(orders.get(position));
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireCallback(position);
                }
            });
        } catch (Exception e) {
            MyApplication.logMessage("OrderAdapter::onBindViewHolder() trouble setting data in layout");
            e.printStackTrace();
        }
    }


    /**
     * Does not notify the RecyclerView, so callers must refresh it after swapping lists.
     */
    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }

    /**
     * Every view type gets the same OrderLayout row.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(new OrderLayout(parent.getContext()));
    }


}
