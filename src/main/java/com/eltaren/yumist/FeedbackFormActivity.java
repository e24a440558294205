/*
 * Loads a feedback form for one order, shows it as a stack of cards and submits the answers. The
 * order id comes from the "order_id" extra. Each onStart sends the form request, and onResponse
 * builds FeedbackCards, sets this activity as their listener and renders them. Card callbacks
 * (onDismissed, run) check validity again and enable submit only while every card is valid.
 * Submitting sends the order id plus each card's parameters and closes the screen whatever the
 * reply.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.binding.ValueCallback;
import com.eltaren.customViews.RedButton;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.FeedbackCard;
import com.eltaren.network.RequestGetFeedbackForm;
import com.eltaren.network.SubmitFeedbackRequest;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormActivity extends DrawerActivity implements ValueCallback, JsonCallback, Runnable {
    ArrayList<FeedbackCard> feedbackCards;
    LinearLayout feedbackCardHolder;
    ScrollView scrollView;
    RedButton submitButton;
    String orderId;
    /**
     * Created once and reused by every loadFeedbackForm call.
     */
    RequestGetFeedbackForm feedbackLoader;
    /**
     * Self reference for the anonymous submit callback, which needs the activity for the login
     * redirect.
     */
    FeedbackFormActivity feedbackActivity;
    SubmitFeedbackRequest submitRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, new FeedbackFragment())
                    .commit();
        }
        feedbackActivity = this;
        YumistCart.setActivity(this);

        // readOrderIdFromIntent also stores the value in orderId itself; it stays null when the
        // extra is missing.
        orderId = readOrderIdFromIntent();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen requests the form again;
        // updateViewsFromDataset removes old cards before adding new ones, so cards are not
        // doubled.
        loadFeedbackForm();
        displayOrderIdInBanner();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubmitFeedback();
            }
        });
    }

    private void displayOrderIdInBanner() {
        if(orderId != null && orderId.length() > 0) {
            // For an id "1042" the title reads "Order #1042"; a null or empty id gives "Feedback".
            setTitle("Order #" + orderId);
        } else {
            MyApplication.logMessage("FeedbackFormActivity::displayOrderIdInBanner() orderId is empty/null.");
            setTitle("Feedback");
        }
    }

    private void tryToEnableSubmitButton() {
        try {
            boolean allFieldsValid = true;

            // Validity is the AND of every card's isValid, so one invalid card disables submit;
            // with no cards the button is enabled.
            for(int i = 0; i < feedbackCards.size(); i++) {
                allFieldsValid &= feedbackCards.get(i).isValid();
            }

            MyApplication.logMessage(getClass().getName() + "::tryToEnableSubmitButton() allFieldsValid = " + allFieldsValid);

            submitButton.setEnabled(allFieldsValid);
        } catch(Exception e) {
            e.printStackTrace();

        }
    }

    private void requestSubmitFeedback() {

        submitRequest = new SubmitFeedbackRequest(getRequestParams(), new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                String outputString = null;

                if(response != null) {
                    // On success the server's message is shown, or a default thank-you text when
                    // the reply has none.
                    if(response.optBoolean("success", false)) {
                        outputString = response.optString("message", "Feedback submitted.\nThanks :)");
                    } else {
                        outputString = response.optString("message", "Something's not right :/\n Couldn't submit feedback");
                        // token_valid defaults to true, so only an explicit false opens the login
                        // screen.
                        if(!response.optBoolean("token_valid", true)) {
                            MyApplication.logMessage("FeedbackFormActivity::requestSubmitFeedback::onSuccessCallback(JSONObject) token isn't valid");
                            showLoginBeforeActivity(feedbackActivity);
                        } else {
                            MyApplication.logMessage("FeedbackFormActivity::requestSubmitFeedback::onSuccessCallback(JSONObject) token is valid");
                        }
                    }
                } else {
                    outputString = "Something's not right :/\n Couldn't submit feedback";
                }

                // The toast and finish run for every reply, including null and failures, so the
                // activity always closes after a submit.
                showToast(outputString, -3);
                finish();
            }
        });
        submitRequest.execute();
    }

    public HashMap<String, String> getRequestParams() {
        HashMap submitParams = new HashMap<String, String>();
        // order_id goes in first. Each card then receives the map and returns the one to use, so a
        // card can add or overwrite keys, and later cards win on a clash.
        submitParams.put("order_id", orderId);

        for (FeedbackCard card: feedbackCards) {

            submitParams = card.getParams(submitParams);
        }

        MyApplication.logMessage("FeedbackFormActivity::getRequestParams() Generated param map : " + submitParams.toString());

        return submitParams;
    }

    @Override
    public void onItemSelected(String selectedValue) {

    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // getBoolean throws when success is missing; that JSONException is only printed, so
            // neither cards nor the failure overlay appear.
            if (response.getBoolean("success")) {
                JSONObject dataJSON = response.getJSONObject("data");
                feedbackCards = new ArrayList<>();
                JSONArray feedbackCardJSONArray = dataJSON.getJSONArray("feedback_cards");
                FeedbackCard feedbackCard;
                for(int i = 0; i < feedbackCardJSONArray.length(); i++) {
                    feedbackCard = FeedbackCard.fromJSON(feedbackCardJSONArray.getJSONObject(i));
                    // Cards that fail to build from JSON come back null and are left out.
                    if(feedbackCard != null) {
                        feedbackCard.setListener(this);
                        feedbackCards.add(feedbackCard);
                    }
                }

                updateViewsFromDataset();

            } else {
                onFailureCallback(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onFailureCallback(JSONObject response) {
        MyApplication.logMessage("FeedbackFormActivity::onFailureCallback()");
        overlay.showGraphicOverlay(R.drawable.ic_something_went_wrong,"Couldn't load feedback","Please try again in a while");
    }

    private void updateViewsFromDataset() {
        if(feedbackCardHolder != null) {
            if(feedbackCards != null) {
                if(feedbackCards.size() > 0) {
                    // Old cards are removed first; an empty or null list takes the else branches
                    // below and leaves any earlier views in place.
                    feedbackCardHolder.removeAllViews();
                    View cardView;
                    for(FeedbackCard card: feedbackCards) {
                        if(card != null) {
                            cardView = card.createView(this);
                            feedbackCardHolder.addView(cardView);
                            // Each card pops in as it is added, and the submit button is shown
                            // only when at least one card was rendered.
                            BubbleAnimator.popBubble(cardView);
                        }
                    }

                    showSubmitButton();
                } else {
                    MyApplication.logMessage("FeedbackFormActivity::updateViewsFromDataset() 'feedbackCards' is empty");
                }
            } else {
                MyApplication.logMessage("FeedbackFormActivity::updateViewsFromDataset() 'feedbackCards' is null");
            }
        } else {
            MyApplication.logMessage("FeedbackFormActivity::updateViewsFromDataset() 'feedbackCardHolder' is null");
        }
    }

    private void showSubmitButton() {
        if(submitButton != null) {
            tryToEnableSubmitButton();
            BubbleAnimator.showBubbleIfHidden(submitButton);
        }
    }

    @Override
    public void onScaleChanged(float newScale) {

    }

    @Override
    public void onToggled(boolean switchIsToggledOn) {

    }

    @Override
    public void onDismissed() {
        // The card listener calls this when a card is dismissed, so the submit button is checked
        // again.
        tryToEnableSubmitButton();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly without the superclass back handling.
        finish();
    }

    private void loadFeedbackForm() {
        createFeedbackLoader();
        feedbackLoader.execute();
    }

    private void createFeedbackLoader() {
        if(feedbackLoader == null) {
            feedbackLoader = new RequestGetFeedbackForm(orderId, this);
        }
    }

    private String readOrderIdFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("order_id")) {
            orderId = bundle.getString("order_id");
        }

        return orderId;
    }

    @Override
    public void run() {
        // Lets the activity be passed as a Runnable; running it checks card validity again.
        tryToEnableSubmitButton();
    }
}
