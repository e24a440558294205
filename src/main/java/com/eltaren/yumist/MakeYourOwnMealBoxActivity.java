/*
 * Lists Make Your Own Mealbox dishes grouped under tab headers in one RecyclerView, and points the
 * shared cart's proceed button at slot loading. onCreate builds the screen from the init bundle
 * for this screen's analytics category. The list is rebuilt from the inherited tabs in
 * onInitScreen and again in onRestart, while onResume refreshes the screen and the cart display.
 * An empty list or a failed setup shows an overlay whose title and message fall back to this
 * class's static defaults.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eltaren.adapters.MyobAdapter;
import com.eltaren.binding.ValueProvider;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.Dish;
import com.eltaren.utilities.CommonUtilities;

import java.util.ArrayList;

public class MakeYourOwnMealBoxActivity extends CheckoutActivity {

    RecyclerView recyclerView;
    public static String defaultTitle = "MYOB isn't available at the moment.";
    public static String defaultMessage = "Please check back later :)";
    public static String unavailableTitle = "MYOB isn't available at the moment.";
    public static String unavailableMessage = "Please check back later :)";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MYOB item type
        itemType = 1;
        setContentView(R.layout.make_your_own_mealbox);


        setToolbarTitle("Make Your Own Mealbox");

        RecyclerView rv = (RecyclerView) findViewById(R.id.myob_rv_recycler);
        setRecyclerView(rv);
        try {
            // Any failure while building or applying the init bundle leaves the screen showing the
            // empty-screen title and message instead.
            Bundle bundle = getInitBundle(getAnalyticsCategory());
            initScreen(bundle);

        } catch (Exception e) {
            e.printStackTrace();
            showMessage(getEmptyScreenTitle(), getEmptyScreenMessage());
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onInitScreen() {
        loadRecyclerData();
    }

    /**
     * Flattens the tabs into one mixed list, with each non-empty tab followed by its dishes. For
     * example, tab A with dishes a1 and a2, tab B with none and tab C with c1 give [A, a1, a2, C,
     * c1]. An exception stops the loop, but whatever was added so far is still shown. With no tabs
     * the recycler is left untouched.
     */
    protected void loadRecyclerData(){
        MyApplication.logMessage("MakeYourOwnMealBoxActivity::initRecyclerData()");
        if(hasTabs()){
            ArrayList<ValueProvider> list = new ArrayList<>();
            try {
                for (AddonTab tab : tabs) {
                    if (tab != null && tab.getDishes().size() > 0) {
                        list.add(tab);
                        for (Dish dish : tab.getDishes()) {
                            list.add(dish);
                        }
                    } else {
                        MyApplication.logMessage("MakeYourOwnMealBoxActivity::initRecyclerView() tab object is null or has no dishes");
                    }
                }
            } catch (Exception e) {
                MyApplication.logMessage("MakeYourOwnMealBoxActivity::initRecyclerView() Couldn't init Recycler");
                e.printStackTrace();
            }
            updateRecycler(list);
        }
    }

    /**
     * Sets a new layout manager, animator and adapter on every call instead of updating the old
     * adapter. A null or empty list shows the chef overlay with the empty-screen texts instead.
     */
    protected void updateRecycler(ArrayList<ValueProvider> data) {
        MyApplication.logMessage("MakeYourOwnMealBoxActivity::updateRecycler() incoming list = " + data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (data != null && data.size() > 0) {
            MyobAdapter adapter = new MyobAdapter(data);
            recyclerView.setAdapter(adapter);
        } else {
            MyApplication.logMessage("MakeYourOwnMealBoxFragment::onInitCallback() data isn't valid. Showing overlay");
            String title = getEmptyScreenTitle();
            String message = getEmptyScreenMessage();
            overlay.showGraphicOverlay(R.drawable.ic_chef, title, message);
        }
    }

    @Override
    public String getEmptyScreenMessage() {

        // Falls back to the static default when the base class returns null or an empty string.
        // getEmptyScreenTitle does the same for the title.
        String message = super.getEmptyScreenMessage();
        if (CommonUtilities.isNullOrEmpty(message)) {
            message = defaultMessage;
        }

        return message;

    }

    @Override
    public String getEmptyScreenTitle() {
        String title = super.getEmptyScreenTitle();
        if (CommonUtilities.isNullOrEmpty(title)) {
            title = defaultTitle;
        }
        return title;
    }

    @Override
    protected String getScreenName() {
        return getResources().getString(R.string.category_myob_screen);
    }

    @Override
    protected String getAnalyticsCategory() {
        return "3";
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        loadRecyclerData();


    }
    @Override
    public void onStart() {
        super.onStart();
        // Reset each time the screen starts. The proceed listener lives on YumistCart, which other
        // screens also set, so it is re-pointed at loadSlots(null) here on every start.
        addonsOfferedFlag=0;

        YumistCart.setProceedButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.logMessage("Cart::proceedButton::onClick()");
                loadSlots(null);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.logMessage("MYOB:in activity resume");

        refreshScreen();

        YumistCart.updateDisplay();
    }

}
