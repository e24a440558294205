/*
 * Builds the legal screen of three expandable cards (privacy, terms and YumCash terms), each
 * holding a WebView, and registers those views with the hosting LegalActivity, which owns the
 * WebViews and the per-card expanded flags. A WebViewClient on each page ties its loading to that
 * card's flag and its own PortableLoader. The expand and collapse actions of each card forward to
 * the activity's show and hide methods by index. The host must be a LegalActivity for the cast to
 * succeed.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.eltaren.customViews.ExpandCollapse;
import com.eltaren.customViews.PortableLoader;
import com.eltaren.customViews.YumistProgressDialog;

public class LegalFragment extends Fragment {
    LegalActivity activity;
    /**
     * Loading indicators, one per card, shown while that card's page is loading and hidden once it
     * finishes.
     */
    PortableLoader privacyLoader;
    PortableLoader termsLoader;
    PortableLoader yumCashLoader;

    public LegalFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("LegalFragment::onCreate()");
        View view = inflater.inflate(R.layout.fragment_legal, container, false);
        // The cast throws unless the host is a LegalActivity. The WebView setters below must run
        // before the getters that attach the clients.
        activity = (LegalActivity) getActivity();

        // Find views
        RelativeLayout termsOfServiceParent = (RelativeLayout) view.findViewById(R.id.privacy_policy_ll);
        CardView privacyCard = (CardView) view.findViewById(R.id.legal_cv_privacy);
        CardView termsCard = (CardView) view.findViewById(R.id.legal_cv_terms);
        CardView yumCashTermsCard = (CardView) view.findViewById(R.id.legal_cv_yumcash_terms);

        // The ExpandCollapse views are stored on the activity; the expand and collapse actions
        // further down are attached to these same instances.
        activity.privacyCard = (ExpandCollapse) view.findViewById(R.id.legal_ec_privacy);
        activity.termsCard = (ExpandCollapse) view.findViewById(R.id.legal_ec_terms);
        activity.yumCashTermsCard = (ExpandCollapse) view.findViewById(R.id.legal_ec_yumcash);

        // Each WebView is registered before its client is attached, because the client code below
        // fetches it back through the activity's getters.
        activity.setPrivacyWebView((WebView) view.findViewById(R.id.legal_wv_privacy));
        activity.setTermsWebView((WebView) view.findViewById(R.id.legal_wv_terms));
        activity.setYumCashTermsWebView((WebView) view.findViewById(R.id.legal_wv_yumcash));

        privacyLoader = (PortableLoader) view.findViewById(R.id.legal_pl_privacy);
        termsLoader = (PortableLoader) view.findViewById(R.id.legal_pl_terms);
        yumCashLoader = (PortableLoader) view.findViewById(R.id.legal_pl_yumcash);
        final YumistProgressDialog pd = new YumistProgressDialog(activity);

        // Each client collapses its card while a page loads and expands it when loading finishes.
        // The loader appears on start only when activity.isPrivacyExpanded() returns false. That call
        // is evaluated twice per page start, once for the log line.
        activity.getPrivacyWebView().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                activity.setPrivacyExpanded(false);
                MyApplication.logMessage("LegalActivity::webviewPrivacy::WebViewClient::onPageStarted() " + activity.isPrivacyExpanded());
                if(!activity.isPrivacyExpanded()) privacyLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                // Finishing marks the card expanded and hides the loader without checking the
                // flag, so the loader is gone after every completed load.
                activity.setPrivacyExpanded(true);
                privacyLoader.setVisibility(View.GONE);
            }

            // Overridden with an empty body, so a load error changes neither the loader nor the
            // expanded flag.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            }
        });

        // Same pattern as the privacy client, gated on activity.isTermsExpanded(), which is also
        // evaluated twice.
        activity.getTermsWebView().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                activity.setTermsExpanded(false);
                MyApplication.logMessage("LegalActivity::webviewTerms::WebViewClient::onPageStarted() " + activity.isTermsExpanded());
                if(!activity.isTermsExpanded()) termsLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                activity.setTermsExpanded(true);
                termsLoader.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            }
        });

        // Same pattern again, gated on activity.isYumCashExpanded().
        activity.getYumCashTermsWebView().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                activity.setYumCashExpanded(false);
                MyApplication.logMessage("LegalActivity::webviewYumCash::WebViewClient::onPageStarted() " + activity.isYumCashExpanded());
                if(!activity.isYumCashExpanded()) yumCashLoader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                activity.setYumCashExpanded(true);
                yumCashLoader.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

            }
        });

        // Initialize card action
        activity.privacyCard.setCollapseAction(new Runnable() {
            @Override
            public void run() {
                activity.hideWebView(0);
            }
        });

        // Indices 0, 1 and 2 stand for privacy, terms and YumCash in both calls. Expanding calls
        // showWebView and collapsing calls hideWebView.
        activity.privacyCard.setExpandAction(new Runnable() {
            @Override
            public void run() {
                activity.showWebView(0);
            }
        });

        activity.termsCard.setExpandAction(new Runnable() {
            @Override
            public void run() {
                activity.showWebView(1);
            }
        });

        activity.termsCard.setCollapseAction(new Runnable() {
            @Override
            public void run() {
                activity.hideWebView(1);
            }
        });

        activity.yumCashTermsCard.setExpandAction(new Runnable() {
            @Override
            public void run() {
                activity.showWebView(2);
            }
        });

        activity.yumCashTermsCard.setCollapseAction(new Runnable() {
            @Override
            public void run() {
                activity.hideWebView(2);
            }
        });


        return view;
    }
}
