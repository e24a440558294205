/*
 * Shows a list of FAQ cards fetched from the server. onCreate sets up the RecyclerView and starts
 * a request with this activity as its callback. onResponse parses the reply into FAQTuples and
 * calls updateView. updateView either installs a fresh adapter or shows a retry overlay whose
 * button hides the overlay and fetches again. The loading flag decides whether the loader layout
 * fades in or out.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.customViews.FAQCard;
import com.eltaren.models.FAQTuple;
import com.eltaren.network.RequestGetFaqs;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQActivity extends DrawerActivity implements JsonCallback{

    /**
     * Replaced by a new list on every response, so a failed or empty reply leaves it empty rather
     * than keeping older items.
     */
    ArrayList<FAQTuple> faqs;
    /**
     * Static, so it refers to the list of the most recently created FAQActivity.
     */
    static RecyclerView recyclerView;
    FAQAdapter faqAdapter;
    boolean loading = false;
    FAQActivity activity;
    RelativeLayout loaderLayout;

    private void updateView() {
        MyApplication.logMessage("FAQActivity::updateView()");
        // A non-empty list gets a new adapter. Otherwise the error depends on connectivity: an
        // overlay with a retry button when online, or the retry view when offline.
        if (faqs != null && faqs.size() > 0) {
            faqAdapter = new FAQAdapter(faqs);
            recyclerView.setAdapter(faqAdapter);
        }  else if (MyApplication.isNetworkAvailable()) {
            overlay.showGraphicOverlayWithButton(R.drawable.ic_something_went_wrong, MyApplication.genericErrorTitle, MyApplication.tryLaterMessage, "RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoadingOverlay();
                    fetchFaqs();
                }
            });
        } else if (!MyApplication.isNetworkAvailable()) {
            showRetryView(MyApplication.genericErrorTitle, MyApplication.tryLaterMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideLoadingOverlay();
                    fetchFaqs();
                }
            });
        }

        // showLoader fades the loader in while a request is pending; hideLoader fades it out.
        if(loading) {
            showLoader();
        } else {
            hideLoader();
        }
    }

    private void fetchFaqs() {
        // Starts a fetch and shows the loader; loading stays true until onResponse clears
        // it.
        new RequestGetFaqs(this).execute();
        showLoader();

        loading = true;
    }

    private void showLoader() {
        if(loaderLayout != null) {
            FadeAnimator.fadeInIfHidden(loaderLayout);
        }
    }

    private void hideLoader() {
        if(loaderLayout != null) {
            FadeAnimator.fadeOutIfShownGone(loaderLayout);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        MyApplication.logMessage("FAQActivity::run() response = " + response);
        // Cleared before parsing so that updateView fades the loader out whatever the outcome.
        loading = false;
        faqs = new ArrayList<>();

        try {
            // success defaults to false, so a reply without it is treated as a failure.
            Boolean success = response.optBoolean("success", false);
            JSONObject data;
            if (success) {
                data = response.getJSONObject("data");

                MyApplication.logMessage("FAQActivity::run()  data object = " + data.toString());
                JSONArray faqArray = data.optJSONArray("faq");

                if (faqArray != null && faqArray.length() > 0) {
                    for (int i = 0; i < faqArray.length(); i++) {
                        // getJSONObject throws on a non-object entry; the catch below keeps the
                        // FAQs collected before it and still reaches updateView.
                        JSONObject faqJson = faqArray.getJSONObject(i);
                        MyApplication.logMessage("FAQActivity::run() iteration #" + i + " JSON = " + faqJson);

                        // Entries that FAQTuple cannot build come back null and are skipped, so
                        // the list can be shorter than the array.
                        FAQTuple faq = FAQTuple.fromJSON(faqJson);
                        if (faq != null) {
                            faqs.add(faq);
                        } else {
                            MyApplication.logMessage("FAQActivity::run() iteration #" + i + " null FAQTuple init. Can't add");
                        }
                    }
                } else {
                    MyApplication.logMessage("FAQActivity::run() JSONArray is null/empty");
                }
            } else {

                // token_valid defaults to true, so only an explicit false sends the user to log
                // in.
                if(response.optBoolean("token_valid", true)) {
                    MyApplication.logMessage("FAQActivity::run() Couldn't get FAQs");
                } else {
                    showLoginBeforeActivity(this);
                }

                MyApplication.logMessage("FAQActivity::run() Failed fetching FAQs " + response);
            }
        } catch (Exception e) {
            MyApplication.logMessage("FAQActivity::run() Exception parsing FAQ response = " + response);
            e.printStackTrace();
        }

        // Runs on every response, including failures and parse errors, so the screen always leaves
        // its loading state.
        updateView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        recyclerView = (RecyclerView) findViewById(R.id.faq_rv_recycler);
        loaderLayout = (RelativeLayout) findViewById(R.id.faq_rl_loader_layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        activity = this;
        fetchFaqs();
    }

    /**
     * Shows the list it was given; the activity builds a new adapter for each response rather than
     * changing this one.
     */
    public static class FAQAdapter extends RecyclerView.Adapter<FAQViewHolder> {
        ArrayList<FAQTuple> faqs;

        public FAQAdapter(ArrayList<FAQTuple> faqs) {
            this.faqs = faqs;
        }

        @Override
        public int getItemCount() {
            return faqs.size();
        }

        @Override
        public void onBindViewHolder(FAQViewHolder faqViewHolder, int position) {
            try {
                FAQTuple faq = faqs.get(position);
                faqViewHolder.bind(faq.getQuestion(), faq.getAnswer());
            } catch(Exception e) {
                MyApplication.logMessage("FAQRecyclerAdapter::onBindViewHolder() Couldn't update view at position '" + position + "'");
                e.printStackTrace();
            }
        }

        @Override
        public FAQViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            FAQCard card = new FAQCard(viewGroup.getContext());
            return new FAQViewHolder(card);
        }
    }

    public static class FAQViewHolder extends RecyclerView.ViewHolder {
        FAQCard card;

        public FAQViewHolder(FAQCard card) {
            super(card);
            this.card = card;
        }

        /**
         * Cards are recycled between positions, so each bind collapses the answer and resets the
         * expand control; otherwise a card opened for one question would show as open for another.
         */
        public void bind(String question, String answer) {
            card.setContent(question, answer);
            card.hideAnswer();
            card.getExpandCollapse().reset();
        }
    }
}
