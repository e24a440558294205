/*
 * Shows offers in a vertical card list. getOffers starts a RequestGetOffers fetch and shows the
 * loader. The request reports back through onResponse, which parses the offers array into the
 * shared offers list, calls updateView and hides the loader. updateView builds a fresh
 * OfferAdapter over that list. When the list is empty, it shows a no-offers graphic if the network
 * is up and a retry view if not. The fetch runs again on every onRestart.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.eltaren.customViews.OfferCardView;
import com.eltaren.models.Offer;
import com.eltaren.network.RequestGetOffers;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersActivity extends DrawerActivity implements JsonCallback {

  RecyclerView offersRecyclerView;
  OfferAdapter offerAdapter;
  OffersActivity activityRef;
  RelativeLayout loaderLayout;
  /**
   * Replaced only when a response brings a non-empty offers array, so a later empty or failed
   * response leaves the previous offers shown.
   */
  ArrayList<Offer> offers;
  RequestGetOffers offersFetcher;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offer);

    sharedPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
    activityRef = this;
    loaderLayout = (RelativeLayout) findViewById(R.id.offer_rl_loader_layout);
    offersRecyclerView = (RecyclerView) findViewById(R.id.offer_rv_cards_go_here);
    offers = new ArrayList<>();
    getOffers();
  }

  @Override
  protected void onRestart() {
    MyApplication.logMessage("OffersActivity::onRestart()");
    super.onRestart();
    getOffers();
  }

  /**
   * Reuses one RequestGetOffers instance across fetches. The loader is shown after the request
   * starts and is hidden only in onResponse.
   */
  private void getOffers() {
    MyApplication.logMessage("OffersActivity::getOffers()");
    if (offersFetcher == null) {
      offersFetcher = new RequestGetOffers(this);
    }
    offersFetcher.execute();
    showLoader();
  }

  /**
   * Each call builds a new adapter over the current list and re-applies the layout manager, fixed
   * size and animator.
   */
  private void updateView() {
    MyApplication.logMessage("OffersActivity::updateView()");
    if (offers != null && offers.size() > 0) {
      offerAdapter = OfferAdapter.create(offers);
      offerAdapter.onUpdated = new Runnable() {
        @Override
        public void run() {
          MyApplication.logMessage("OffersActivity::updateView() No of view= " + offersRecyclerView.getChildCount());
        }
      };
      offersRecyclerView.setAdapter(offerAdapter);
      offersRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
      offersRecyclerView.setHasFixedSize(true);
      offersRecyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
      offerAdapter.notifyDataSetChanged();
    } else {
      // An empty list with the network up is treated as having no offers. With the network down,
      // the retry button clears the overlay and fetches again.
      if (MyApplication.isNetworkAvailable()) {
        overlay.showGraphicOverlay(R.drawable.ic_no_offers, "Oops, we are all out of offers right now", "Come back later");
      } else {
        showRetryView(MyApplication.serverUnreachableMessage, MyApplication.retryMessage, new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            hideLoadingOverlay();
            getOffers();
          }
        });
      }
    }
  }

  private void showLoader() {
    if (loaderLayout != null) {
      loaderLayout.setVisibility(View.VISIBLE);
    }
  }

  private void hideLoader() {
    if (loaderLayout != null) {
      loaderLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResponse(JSONObject response) {
    MyApplication.logMessage("OffersActivity::run() response = " + response);
    JSONObject data;
    if (response != null) {
      try {
        // getBoolean throws when "success" is absent, and the catch below logs that case.
        Boolean success = response.getBoolean("success");
        if (success) {
          data = response.getJSONObject("data");
          MyApplication.logMessage("OffersActivity::run() data object = " + data.toString());
          JSONArray jsonArray = data.optJSONArray("offers");
          if (jsonArray != null && jsonArray.length() > 0) {
            offers = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
              Offer offer = Offer.fromJSON(jsonArray.getJSONObject(i));
              if (offer != null) {
                offers.add(offer);
              }
            }
          } else {
            MyApplication.logMessage("OffersActivity::run() Offers JSONArray was not found/was empty");
          }
        } else {
          MyApplication.logMessage("OffersActivity::run() Offers JSONArray was not found/was empty");
        }
      } catch (Exception ex) {
        MyApplication.logMessage("OffersActivity::run() Trouble getting data from JSON : " + ex);
        ex.printStackTrace();
      }
    } else {
      MyApplication.logMessage("OffersActivity::run() Response was null");
    }
    updateView();
    hideLoader();
  }

  /**
   * Adapter with a single view type. Every holder it creates is an OfferViewHolder, which is what
   * lets the casts in bind and recycle hold.
   */
  public static class OfferAdapter extends RecyclerView.Adapter {
    ArrayList<Offer> offers;
    Runnable onUpdated;

    public static OfferAdapter create(ArrayList<Offer> offers) {
      OfferAdapter adapter = new OfferAdapter(offers);
      MyApplication.logMessage("OfferAdapter::get() getting a new Adapter of size " + adapter.getItemCount());
      return adapter;
    }

    public OfferAdapter(ArrayList<Offer> offers) {
      this.offers = offers;
    }

    @Override
    public int getItemCount() {
      // A null or empty list reports zero items.
      return isEmpty() ? 0 : offers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createOfferViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindOfferViewHolder((OfferViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      recycleOfferViewHolder((OfferViewHolder) holder);
    }

    /**
     * onUpdated must be set before any view is recycled; updateView sets it right after create.
     */
    public void recycleOfferViewHolder(OfferViewHolder holder) {
      super.onViewRecycled(holder);
      onUpdated.run();
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
      MyApplication.logMessage("OfferAdapter::onCreateViewHolder()");
      OfferCardView view = new OfferCardView(parent.getContext(), null);
      return new OfferViewHolder(view);
    }

    public void bindOfferViewHolder(OfferViewHolder holder, int position) {
      MyApplication.logMessage("OfferAdapter::onBindViewHolder()");
      Offer offer = getOfferAt(position);
      if (offer != null) {
        holder.bindData(offer);
      } else {
        MyApplication.logMessage("OfferAdapter::onBindViewHolder() no valid item found at position " + position);
      }
    }

    /**
     * Out-of-range positions or an empty list yield null, which bindOfferViewHolder logs and
     * skips.
     */
    private Offer getOfferAt(int position) {
      if (!isEmpty() && position >= 0 && position < offers.size()) {
        return offers.get(position);
      }
      return null;
    }

    public boolean isEmpty() {
      boolean empty = (offers == null || offers.size() <= 0);
      MyApplication.logMessage("OfferAdapter::isEmpty() returning " + empty);
      return empty;
    }
  }

  /**
   * Holds the OfferCardView it was built with and pushes an Offer into it on bind.
   */
  public static class OfferViewHolder extends RecyclerView.ViewHolder {

    private OfferCardView cardView;

    public OfferViewHolder(OfferCardView v) {
      super(v);
      setCardView(v);
    }

    public void setCardView(OfferCardView cardView) {
      this.cardView = cardView;
    }

    public void bindData(Offer data) {
      if (cardView != null) {
        cardView.setData(data);
      } else {
        MyApplication.logMessage("OfferViewHolder::setDataInView() 'view' is null, can't set data");
      }
    }

  }
}
