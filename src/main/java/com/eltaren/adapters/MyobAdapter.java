/*
 * Feeds a RecyclerView with ValueProvider entries, shown as compact dish rows or as TabTitleView
 * rows. Each entry's view type is its getCount() value, and createHolder turns 0 and 1 into views.
 * bindDishHolder binds the data and, for Dish entries, attaches like, plus and minus listeners
 * that capture that dish. Plus and minus change the Cart and send hits under ga_category_myob.
 * Like toggles the dish's liked state, rebinds the view and sends the tag to the server.
 */
package com.eltaren.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.binding.ValueProvider;
import com.eltaren.customViews.DishViewCompact;
import com.eltaren.customViews.TabTitleView;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.ItemViewHolder;
import com.eltaren.network.PutUserTagRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyobAdapter extends RecyclerView.Adapter implements DishViewCompact.ButtonListener {

    /**
     * May be null, which shows an empty list.
     */
    ArrayList<ValueProvider> dishes;
	/* ---------------------------------------------------
	 * Constructor
	 -----------------------------------------------------*/

    public MyobAdapter(ArrayList<ValueProvider> items) {
        dishes = items;
    }

    /**
     * Returns null instead of throwing when the list is null or the index is out of range.
     */
    private ValueProvider itemAt(int index) {
        if(dishes != null) {
            if (index >= 0 && index < dishes.size())
                return dishes.get(index);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return dishes != null ? dishes.size() : 0;
    }

    /**
     * A missing entry gives -1, for which createHolder returns a null holder.
     */
    @Override
    public int getItemViewType(int position) {
        ValueProvider provider = itemAt(position);
        return provider != null ? provider.getCount() : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDishHolder((ItemViewHolder)viewHolder, position);
    }

    public void onPlusClick(final DishViewCompact dishView, ImageButton button, Dish dish) {
        // Analytics is sent only when addToCart reports success. The view is rebound either way
        // so it shows the dish's current state.
        if(Cart.addToCart(dish.id)) {
            MyApplication.sendEventHit(button.getContext().getResources().getString(R.string.ga_category_myob),
                    button.getContext().getResources().getString(R.string.ga_action_click_plus), dish.id);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }

    /**
     * For a Dish entry, the view is cast to DishViewCompact and fresh listeners capturing that
     * dish are installed, so a recycled row acts on the newly bound dish. A failing cast or
     * bindData call is logged and printed rather than thrown. Entries that are not dishes only go
     * through bindData.
     */
    public void bindDishHolder(ItemViewHolder holder, int position) {
        // get the item
        ValueProvider provider = itemAt(position);
        // bind the item
        try {
            holder.bindData(provider);

            if(provider instanceof Dish) {
                MyApplication.logMessage("MYOBAdapter::onBindViewHolder() Item at #" + position + " casted to Dish. Adding listener");
                try {
                    final Dish dish = ((Dish) provider);

                    // get the view
                    final DishViewCompact dishView = (DishViewCompact) holder.getItem().getView();
                    // add the listeners
                    dishView.setLikeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLikeClick(dishView, (ImageButton) v, dish);
                        }
                    });

                    dishView.setPlusButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPlusClick(dishView, (ImageButton) v, dish);
                        }
                    });

                    dishView.setMinusButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMinusClick(dishView, (ImageButton) v, dish);
                        }
                    });
                } catch (Exception e) {
                    MyApplication.logMessage("MYOBAdapter::onBindViewHolder() Trouble setting listeners for dish position #" + position);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // low quality log
            MyApplication.logMessage("MYOBAdapter::onBindViewHolder() Setting data failed for item at #" + position);

            // high quality detailed log
            e.printStackTrace();
        }
    }
    /**
     * The order of steps matters. The state is toggled first, and the bubble plays only if the new
     * liked value differs from the tag the view last showed. Then the view is rebound and the tag
     * updated. The server request follows, and its response is only logged.
     */
    public void onLikeClick(final DishViewCompact dishView, ImageButton button, Dish dish) {

        dish.toggleLikedState(null);

        // update ui
        if(dishView != null) {

            MyApplication.logMessage("MYOBRecyclerAdapter::onLikeButtonClick() lastLikeButtonTag = " + dishView.getLastLikeButtonTag() + ", dishLikeTag = " + dish.getLikedValue());

            // check to see if the selected option has changed
            if(dishView.getLastLikeButtonTag() != dish.getLikedValue()) {
                // only if the user has specified an option different from what was previously shown
                BubbleAnimator.popBubble(button);
            }
            dishView.bind(dish, true);

            dishView.setLastLikeButtonTag(dish.getLikedValue());
        }

        // update backend server
        new PutUserTagRequest(dish.toTagJson(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                MyApplication.logMessage("MYOBRecyclerAdapter::onLikeButtonClick() like button response = " + response);
            }
        }).execute();
    }

    /**
     * Type 0 builds a DishViewCompact and type 1 a TabTitleView. Any other type leaves the holder
     * null.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0: {
                holder = new ItemViewHolder(new DishViewCompact(parent.getContext()));
            }
            break;
            case 1: {
                holder = new ItemViewHolder(new TabTitleView(parent.getContext()));
            }
            break;
        }

        return holder;
    }

    /**
     * The minus hit is sent only when removeFromCart returns true, and the view is rebound either
     * way.
     */
    public void onMinusClick(final DishViewCompact dishView, ImageButton button, Dish dish) {
        if(Cart.removeFromCart(dish.id)) {
            MyApplication.sendEventHit(button.getContext().getResources().getString(R.string.ga_category_myob),
                    button.getContext().getResources().getString(R.string.ga_action_click_minus),dish.id);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }
}
