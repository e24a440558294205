/*
 * Feeds a RecyclerView with IndexLookup entries such as Dish and ByobCard, shown either in
 * full-size or in compact views depending on viewSize. Each entry's view type comes from
 * findIndex(viewSize), and createHolder turns that number into a view. bindHolder binds the entry
 * and, for dishes and ByobCards, attaches click listeners that capture that entry. Plus and minus
 * clicks change the Cart and send analytics hits. Like clicks toggle the dish's liked state and
 * send it to the server, and ByobCard clicks go to the listener set through setCardClickListener.
 */
package com.eltaren.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eltaren.animation.MaterialAnimator;
import com.eltaren.animation.BubbleAnimator;
import com.eltaren.binding.IndexLookup;
import com.eltaren.customViews.ByobCard;
import com.eltaren.customViews.ByobCardView;
import com.eltaren.customViews.ByobCardViewCompact;
import com.eltaren.customViews.DishView;
import com.eltaren.customViews.DishViewCompact;
import com.eltaren.customViews.SectionView;
import com.eltaren.customViews.TabTitleViewLayout;
import com.eltaren.models.Cart;
import com.eltaren.models.Dish;
import com.eltaren.models.ItemViewHolder;
import com.eltaren.network.PutUserTagRequest;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MenuAdapter extends RecyclerView.Adapter implements DishView.ButtonListener, DishViewCompact.ButtonListener {

    /**
     * May be null, in which case the list is empty.
     */
    ArrayList<IndexLookup> items;
    /**
     * The value "large" makes bindHolder treat views as DishView and ByobCardView; any other value
     * makes it use the compact views.
     */
    String viewSize;
	/* ---------------------------------------------------
	 * Constructor
	 -----------------------------------------------------*/
    String analyticsCategory;
    String analyticsLabel;
    public MenuAdapter(ArrayList<IndexLookup> items, String viewSize, String analyticsCategory, String analyticsLabel) {
        this.items = items;
        this.analyticsCategory = analyticsCategory;
        this.analyticsLabel = analyticsLabel;
        this.viewSize = viewSize;
    }

    /**
     * Sends one hit under analyticsCategory; only description clicks use it.
     */
    private void trackEvent(String action, String label) {
        MyApplication.sendEventHit(analyticsCategory,action,label);
    }
    /**
     * Returns null instead of throwing when the list is null or the index is outside 0..size-1.
     */
    private IndexLookup itemAt(int index) {
        if(items != null) {
            if (index >= 0 && index < items.size())
                return items.get(index);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * The same entry can map to a full or a compact view type, depending on viewSize. A missing
     * entry gives -1, which createHolder answers with a null holder.
     */
    @Override
    public int getItemViewType(int position) {
        IndexLookup lookup = itemAt(position);
        return lookup != null ? lookup.findIndex(viewSize) : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ItemViewHolder) viewHolder, position);
    }

    /**
     * The hit is sent only when addToCart returns true, but the view is rebound in every case so
     * it shows the dish's current cart state.
     */
    public void onPlusClick(final DishView dishView, ImageButton button, Dish dish) {
        if(Cart.addToCart(dish.id)) {
            MyApplication.sendEventHit(analyticsCategory,
                    button.getContext().getResources().getString(R.string.ga_action_click_plus), analyticsLabel);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }

    /**
     * Follows the same flow as the full-size version, but the hit is sent under ga_category_myob
     * with the dish id as label.
     */
    public void onPlusClick(final DishViewCompact dishView, ImageButton button, Dish dish) {
        if(Cart.addToCart(dish.id)) {
            MyApplication.sendEventHit(button.getContext().getResources().getString(R.string.ga_category_myob),
                    button.getContext().getResources().getString(R.string.ga_action_click_plus), dish.id);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }

    /**
     * New listeners are created on every bind, each capturing the current dish or card, so a
     * recycled view never acts on an entry it showed earlier. The view is cast to the class that
     * viewSize implies, so if findIndex chose a different view type, the cast throws and is only
     * logged. If bindData fails, the outer catch skips all listener setup.
     */
    public void bindHolder(ItemViewHolder holder, int position) {
        // get the item
        IndexLookup entry = itemAt(position);
        // bind the item
        try {
            holder.bindData(entry);

            if(entry instanceof Dish) {
                MyApplication.logMessage("MenuAdapter::onBindViewHolder() Item at #" + position + " cast to Dish. Adding listener");
                MyApplication.logMessage("MYOBAdapter::onBindViewHolder() Item at #" + position + " casted to Dish. Adding listener");
                try {

                    final Dish dish = ((Dish) entry);

                    // Only full-size dish views get a description click handler. Compact ones get
                    // like, plus and minus only.
                    if(viewSize.equals("large")) {

                        // get the view
                        final DishView dishView = (DishView) holder.getItem().getView();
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

                        dishView.setDescriptionClickListener(new DishView.DescriptionClickListener() {
                            @Override
                            public void onDescriptionClick(float x, float y, View descriptionView) {
                                onDishDescriptionClick(dishView,descriptionView, x, y, dish);
                            }
                        });

                    } else {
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
                    }
                } catch (Exception e) {
                    MyApplication.logMessage("MenuAdapter::onBindViewHolder() Trouble setting listeners for dish position #" + position);
                    e.printStackTrace();
                }
            } else if (entry instanceof ByobCard) {
                final ByobCard card = ((ByobCard) entry);
                MyApplication.logMessage("MenuAdapter::onBindViewHolder() Item at #" + position + " cast to ByobCard. Adding listener. Target = " + card.getMyobScreenId());

                if(viewSize.equals("large")) {

                    final ByobCardView cardView = (ByobCardView) holder.getItem().getView();

                    // A screen id of "-1" marks a card with no target. Such a card is made
                    // unclickable and its listener is cleared, because a recycled view could still
                    // hold the listener of a card bound earlier.
                    boolean isListenerNeeded = !card.getMyobScreenId().equals("-1");

                    if(isListenerNeeded) {
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.logMessage("MenuAdapter::onBindViewHolder() ByobCard at #" + position + " with large viewType clicked");

                                // cardClickListener is read at click time, so a listener set after
                                // binding still receives the click.
                                if(cardClickListener != null) {
                                    cardClickListener.onCardClick(cardView, card);
                                }
                            }
                        });
                    } else {
                        cardView.setOnClickListener(null);
                        cardView.setClickable(false);
                    }
                } else {
                    final ByobCardViewCompact cardView = (ByobCardViewCompact) holder.getItem().getView();

                    boolean isListenerNeeded = !card.getMyobScreenId().equals("-1");

                    if(isListenerNeeded) {

                    cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyApplication.logMessage("MenuAdapter::onBindViewHolder() ByobCard at #" + position + " with small viewType clicked");
                            if(cardClickListener != null) {
                                cardClickListener.onCardClick(cardView, card);
                            }
                        }
                    });
                    } else {
                        cardView.setOnClickListener(null);
                        cardView.setClickable(false);
                    }
                }
            }
        } catch (Exception e) {
            // low quality log
            MyApplication.logMessage("MenuAdapter::onBindViewHolder() Setting data failed for item at #" + position);
            // high quality detailed log
            e.printStackTrace();
        }
    }

    public void onLikeClick(final DishView dishView, ImageButton button, Dish dish) {
    }

    /**
     * The liked state is toggled locally first. The bubble plays only when the new liked value
     * differs from the tag the view last showed, and that tag is updated afterwards so the same
     * value does not animate again. The server request comes last, and its response is only
     * logged.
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
     * Toggles descriptionView with a circular hide or reveal centred on the touch point. x and y
     * are truncated to int, so 12.7 becomes 12.
     */
    public void onDishDescriptionClick(DishView dishView, View descriptionView, float x, float y, Dish dish) {
        MyApplication.logMessage("MenuAdapter::onDescriptionClick()");
        trackEvent(dishView.getContext().getString(R.string.ga_action_click_info), dish.id);

        if (descriptionView.getVisibility() == View.VISIBLE) {
            MaterialAnimator.circularHide(descriptionView, (int) x, (int) y);
        } else {
            MaterialAnimator.circularReveal(descriptionView, (int) x, (int) y);
        }
    }

    /**
     * Receives clicks on ByobCards that have a target screen. When it is null, those clicks are
     * ignored.
     */
    ByobCardView.ClickListener cardClickListener;
    /**
     * Maps 0 to DishView, 1 to ByobCardView, 2 to SectionView, 4 to DishViewCompact, 5 to
     * TabTitleViewLayout and 6 to ByobCardViewCompact. Any other value, including 3 and -1,
     * returns null.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        switch (viewType) {
            case 0: {
                holder = new ItemViewHolder(new DishView(parent.getContext()));
            }
            break;
            case 1: {
                holder = new ItemViewHolder(new ByobCardView(parent.getContext()));
            }
            break;
            case 2: {
                holder = new ItemViewHolder(new SectionView(parent.getContext()));
            }
            break;
            case 4:
                {
                    holder = new ItemViewHolder(new DishViewCompact(parent.getContext()));
                }
                break;
            case 5: {
                holder = new ItemViewHolder(new TabTitleViewLayout(parent.getContext()));
            }
            break;
            case 6:
                {
                    holder = new ItemViewHolder(new ByobCardViewCompact(parent.getContext()));
                }
                break;
        }

        return holder;
    }

    /**
     * Works like onPlusClick in reverse: the minus hit is sent only when removeFromCart returns
     * true, and the view is rebound either way.
     */
    public void onMinusClick(final DishView dishView, ImageButton button, Dish dish) {
        if(Cart.removeFromCart(dish.id)) {
            MyApplication.sendEventHit(analyticsCategory,
                    button.getContext().getResources().getString(R.string.ga_action_click_minus),analyticsLabel);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }


    /**
     * This compact variant reports under ga_category_myob with the dish id as label.
     */
    public void onMinusClick(final DishViewCompact dishView, ImageButton button, Dish dish) {
        if(Cart.removeFromCart(dish.id)) {
            MyApplication.sendEventHit(button.getContext().getResources().getString(R.string.ga_category_myob),
                    button.getContext().getResources().getString(R.string.ga_action_click_minus),dish.id);
        }

        // update dish inside view
        dishView.bind(dish, true);
    }

    public void setCardClickListener(ByobCardView.ClickListener listener) {
        this.cardClickListener = listener;
    }
}
