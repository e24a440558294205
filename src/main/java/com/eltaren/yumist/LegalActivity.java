/*
 * Shows three collapsible legal cards (privacy policy, terms and YumCash terms), each pairing an
 * ExpandCollapse card with a WebView. The activity itself only installs LegalFragment, and the
 * WebViews are handed in through the setters. A card's click handler flips its WebView between
 * GONE and VISIBLE, loads the page when showing it, then clicks the card view itself. Positions 0,
 * 1 and 2 map to privacy, terms and YumCash terms in every method.
 */
package com.eltaren.yumist;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.eltaren.customViews.ExpandCollapse;

public class LegalActivity extends DrawerActivity {

    /**
     * Read by showWebView: while a flag is true, showing that card keeps whatever page its WebView
     * already holds instead of loading again. Nothing in this class sets the flags; they change
     * only through their public setters.
     */
    private boolean privacyExpanded = false;
    private boolean termsExpanded = false;
    private boolean yumCashExpanded = false;

    public WebView getTermsWebView() {
        return termsWebView;
    }

    public WebView getYumCashTermsWebView() {
        return yumCashTermsWebView;
    }

    public void setTermsWebView(WebView termsWebView) {
        this.termsWebView = termsWebView;
    }

    /**
     * These are null until the matching setter runs, and the getters return the fields directly,
     * so every show, hide and click path needs them set first.
     */
    private WebView termsWebView, yumCashTermsWebView,  privacyWebView;
    public WebView getPrivacyWebView() {
        return privacyWebView;
    }
    public void setPrivacyWebView(WebView privacyWebView) {
        this.privacyWebView = privacyWebView;
    }

    public void setYumCashExpanded(boolean yumCashExpanded) {
        this.yumCashExpanded = yumCashExpanded;
    }

    public void setYumCashTermsWebView(WebView yumCashTermsWebView) {
        this.yumCashTermsWebView = yumCashTermsWebView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated and the FragmentManager restores
        // the earlier LegalFragment itself. Replacing only on first creation avoids a second copy.
        if(savedInstanceState == null){
            MyApplication.logMessage("LegalActivity::onCreate() Adding Fragment");
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new LegalFragment()).commit();
        }
    }

    public boolean isYumCashExpanded() {
        return yumCashExpanded;
    }

    public boolean isPrivacyExpanded() {
        return privacyExpanded;
    }

    public void setPrivacyExpanded(boolean privacyExpanded) {
        this.privacyExpanded = privacyExpanded;
    }

    public boolean isTermsExpanded() {
        return termsExpanded;
    }

    public void setTermsExpanded(boolean termsExpanded) {
        this.termsExpanded = termsExpanded;
    }

    // Hides the WebView of the card at the given position.
    void  hideWebView(int position){
        switch(position) {
            case 0: {
                getPrivacyWebView().setVisibility(View.GONE);
                break;
            }
            case 1: {
                getTermsWebView().setVisibility(View.GONE);
                break;
            }
            case 2: {
                getYumCashTermsWebView().setVisibility(View.GONE);
                break;
            }
            // Any position other than 0, 1 or 2 is ignored, here and in showWebView.
            default:
                break;
        }
    }

    // Shows the WebView of the card at the given index and loads its page unless flagged as already loaded.
    void showWebView(int index){
        switch(index){
            case 0:{
                getPrivacyWebView().setVisibility(View.VISIBLE);
                if(!isPrivacyExpanded()){
                    getPrivacyWebView().loadUrl(Urls.toServer("https://www.foodapp.example/PrivacyPolicy.html"));
                }
                break;
            }
            case 1:
            {
                getTermsWebView().setVisibility(View.VISIBLE);
                if(!isTermsExpanded()){
                    getTermsWebView().loadUrl(Urls.toServer("https://www.foodapp.example/TermsConditions.html"));
                }

                break;
            }
            case 2: {
                getYumCashTermsWebView().setVisibility(View.VISIBLE);
                if(!isYumCashExpanded()){
                    getYumCashTermsWebView().loadUrl(Urls.toServer("https://www.foodapp.example/YumCashTerms.html"));
                }
                break;
            }
            default:
                break;
        }


    }
    /**
     * These are package-visible and never assigned in this class, yet the click handlers call
     * performClick on them, so they must be set before a card is tapped.
     */
    ExpandCollapse privacyCard;
    ExpandCollapse termsCard;
    ExpandCollapse yumCashTermsCard;

    /**
     * Decides from the WebView's current visibility rather than the expanded flag: VISIBLE means
     * hide, and GONE or INVISIBLE means show and possibly load. The card's own click runs after
     * the WebView change, in either direction.
     */
    public void onPrivacyCardClick(View view) {
        if (getPrivacyWebView().getVisibility() ==View.VISIBLE) {
            hideWebView(0);
        }else   showWebView(0);
        privacyCard.performClick();
    }

    public void onTermsCardClick(View view) {
        if (getTermsWebView().getVisibility() ==View.VISIBLE) {
            hideWebView(1);
        }else   showWebView(1);
        termsCard.performClick();
    }

    public void onYumCashTermsCardClick(View view) {
        if (getYumCashTermsWebView().getVisibility() ==View.VISIBLE) {
            hideWebView(2);
        }else   showWebView(2);
        yumCashTermsCard.performClick();
    }
}
