/*
 * Shows one addon tab as a titled group of suggested dishes. bindTab fills the optional title,
 * separator and message from the tab. It then rebuilds the dish rows, one DishViewSuggestion per
 * dish that loads, each wired to the caller's add listener. isDataLoaded reports whether the last
 * bind finished, and isEmpty whether any dish row is visible, so a caller can tell a group with
 * nothing to show.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaren.models.Dish;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.AddonTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

public class AddonSuggestionGroup extends LinearLayout {

    View titleSeparator;
    TextView titleView, messageView;
    LinearLayout dishContainer;
    View rootView;

    /**
     * Set by bindTab: true after a full bind, false if it threw; false before the first bind.
     */
    boolean dataLoaded = false;

    public AddonSuggestionGroup(Context context) {
        super(context);
        initViews();
    }

    public AddonSuggestionGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.layout_review_suggestion_group, this);
        titleSeparator = rootView.findViewById(R.id.suggestion_group_v_title_separator);
        titleView = (TextView) rootView.findViewById(R.id.suggestion_group_ctv_title);
        messageView = (TextView) rootView.findViewById(R.id.suggestion_group_ctv_message);
        dishContainer = (LinearLayout) rootView.findViewById(R.id.suggestion_group_ll_container);
    }

    /**
     * Counts only visible rows, so a group with no rows, or only hidden ones, reports empty; an
     * exception while scanning also yields true.
     */
    public boolean isEmpty() {
        try {
            for (int i = 0 ; i < dishContainer.getChildCount() ; i++) {
                if (dishContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void bindTab(AddonTab addonTab, DishViewSuggestion.OnAddListener listener) {
        try {
            // Title and separator are shown or hidden together, so an untitled group has no stray
            // separator line.
            if (CommonUtilities.isNullOrEmpty(addonTab.getTitle())) {
                titleView.setVisibility(GONE);
                titleSeparator.setVisibility(GONE);
            } else {
                titleView.setText(addonTab.getTitle());
                titleView.setVisibility(VISIBLE);
                titleSeparator.setVisibility(VISIBLE);
            }
            if (CommonUtilities.isNullOrEmpty(addonTab.getMessage())) {
                messageView.setVisibility(GONE);
            } else {
                messageView.setText(addonTab.getMessage());
                messageView.setVisibility(VISIBLE);
            }
            // Clearing first makes a rebind replace the rows instead of appending to the previous
            // ones.
            dishContainer.removeAllViews();
            for (Dish dish : addonTab.getDishes()) {
                DishViewSuggestion view = new DishViewSuggestion(getContext());
                view.setData(dish);
                // A dish that fails to load is dropped rather than shown half-filled, and only
                // rows actually added get the listener.
                if (view.isDataLoaded()) {
                    view.setOnAddListener(listener);
                    dishContainer.addView(view);
                }
            }
            dataLoaded = true;
        } catch (Exception e) {
            MyApplication.logMessage("AddonSuggestionGroup::setData() trouble setting data");
            e.printStackTrace();
            dataLoaded = false;
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }
}
