/*
 * Fetches the referral levels, keeps the outcome in fields and draws it as cards. loadContent sets
 * loading and fires the request. onLevelsResponse clears loading, then either stores the data
 * object or raises the host's login or error overlay. showContent draws only from loading,
 * levelsData and the arguments, so it works the same when called from onCreateView or after any
 * state change. A retry from the overlay just runs loadContent again.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.PortableLoader;
import com.eltaren.customViews.ReferralLevelCardView;
import com.eltaren.models.Locality;
import com.eltaren.network.RequestGetReferralLevels;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Referral levels panel of ReferralScreen, shown in referral_fl_container. loadContent fetches
 * coupon/referral-levels and lists the levels as ReferralLevelCardViews, the user's current level
 * marked. ReferralScreen calls loadContent right after committing the transaction, before this
 * fragment has a view, so a response is kept and shown once the view exists.
 */
public class ReferralDetailsFragment extends Fragment {

    /**
     * Bundle key for the current level id. newInstance writes it and showContent reads it, so the
     * value lasts through fragment recreation along with the other arguments.
     */
    private static final String ARG_LEVEL_ID = "level_id";

    /**
     * True while the error overlay this fragment put up on the host may still show;
     * ReferralScreen hides it when back closes the panel.
     */
    boolean overlayShown = false;

    /**
     * Starts at this default. A successful response whose data has a title replaces it, and
     * getTitle returns whatever is current.
     */
    String title = "Referral Levels";
    /**
     * True from loadContent until any answer, success or not. While it is true, showContent shows
     * only the loader.
     */
    boolean loading = false;
    /**
     * The data object of the last successful response, or null before any answer and after a
     * failure.
     */
    JSONObject levelsData;

    /**
     * All three views are null until onCreateView, and showContent tests cardsContainer as the
     * sign that they exist.
     */
    PortableLoader loader;
    LinearLayout cardsContainer;
    CustomTextView emptyText;

    public ReferralDetailsFragment() {
        super();
    }

    /**
     * @param levelId id of the user's current referral level, to mark its card
     */
    public static ReferralDetailsFragment newInstance(String levelId) {
        ReferralDetailsFragment fragment = new ReferralDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEVEL_ID, levelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("ReferralDetailsFragment::onCreateView()");
        View view = inflater.inflate(R.layout.fragment_referral_details, container, false);

        loader = (PortableLoader) view.findViewById(R.id.referral_details_pl_loader);
        cardsContainer = (LinearLayout) view.findViewById(R.id.referral_details_ll_cards);
        emptyText = (CustomTextView) view.findViewById(R.id.referral_details_ctv_empty);

        // Draws the current fields: the loader if the request is still out, otherwise the kept
        // data or nothing.
        showContent();
        return view;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fetches the levels for the selected locality (sent as null when none is selected).
     */
    public void loadContent() {
        MyApplication.logMessage("ReferralDetailsFragment::loadContent()");
        // A new attempt starts with none of this fragment's overlays counted as showing.
        overlayShown = false;
        loading = true;
        showContent();

        Locality locality = MyApplication.getInstance().selectedLocality;
        RequestGetReferralLevels levelsRequest = new RequestGetReferralLevels(locality != null ? locality.id : null,
                new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onLevelsResponse(response);
                    }
                });
        // The answer arrives through onLevelsResponse.
        levelsRequest.execute();
    }

    /**
     * Success keeps data (levels, optional title and current_level_id). Failure shows the host's
     * error overlay, whose action retries; token_valid=false sends the user to login instead.
     */
    void onLevelsResponse(JSONObject response) {
        MyApplication.logMessage("ReferralDetailsFragment::onLevelsResponse() response = " + response);
        // Cleared on every answer so the loader never stays up after a failure.
        loading = false;

        // A null response, or one whose success is absent or false, counts as a failure.
        if (response != null && response.optBoolean("success", false)) {
            levelsData = response.optJSONObject("data");
            if (levelsData != null) {
                // optString falls back to the current title, so a data object without a title
                // keeps the previous one.
                title = levelsData.optString("title", title);
            }
        } else {
            // Set to null so the cards of an earlier success are not drawn after this failure.
            levelsData = null;
            final DrawerActivity activity = (DrawerActivity) getActivity();
            if (activity != null) {
                // token_valid defaults to true, so only an explicit false sends the user to login.
                if (response != null && !response.optBoolean("token_valid", true)) {
                    activity.showLoginBeforeActivity(activity);
                } else {
                    overlayShown = true;
                    activity.showOverlay(MyApplication.genericErrorTitle, MyApplication.tryLaterMessage, new Runnable() {
                        @Override
                        public void run() {
                            // Hides the overlay before loadContent, which resets overlayShown and
                            // puts the loader back.
                            activity.hideOverlay(null);
                            loadContent();
                        }
                    });
                }
            }
        }
        showContent();
    }

    /**
     * Shows the loader while loading, else the cards of the kept data. Does nothing before the view
     * exists.
     */
    private void showContent() {
        if (cardsContainer == null || getActivity() == null) return;

        if (loading) {
            loader.setVisibility(View.VISIBLE);
            cardsContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            return;
        }

        loader.setVisibility(View.GONE);
        // Cleared on every draw so that repeated calls replace the cards instead of adding more.
        cardsContainer.removeAllViews();
        // After a failure neither the cards nor the empty text show; the overlay carries the
        // message.
        if (levelsData == null) {
            cardsContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            return;
        }

        // The level passed in by ReferralScreen wins; the server's current_level_id is the fallback.
        String currentLevelId = getArguments() != null ? getArguments().getString(ARG_LEVEL_ID) : null;
        if (currentLevelId == null) {
            currentLevelId = levelsData.optString("current_level_id", null);
        }

        ArrayList<ReferralLevelCardView> cards = new ArrayList<ReferralLevelCardView>();
        // Without a levels array the list stays empty, so the empty text shows.
        if (levelsData.optJSONArray("levels") != null) {
            cards = ReferralLevelCardView.fromJsonArray(getActivity(), levelsData.optJSONArray("levels"));
        }
        for (ReferralLevelCardView card : cards) {
            // For example, with a current id of "2" only the card whose getLevelId is "2" gets the
            // label: data.current_label if present, otherwise the default text. Ids are compared
            // as strings.
            if (currentLevelId != null && currentLevelId.equals(card.getLevelId())) {
                card.setCurrentLabel(levelsData.optString("current_label", "YOU ARE HERE"));
            }
            cardsContainer.addView(card);
        }

        cardsContainer.setVisibility(cards.size() > 0 ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(cards.size() > 0 ? View.GONE : View.VISIBLE);
    }
}
