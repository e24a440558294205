/*
 * Displays the page named by the PAGE_URL extra in a WebView with JavaScript enabled, titled from
 * the TITLE extra. onCreate stores the URL, then setWebView loads it through Urls.toServer and
 * installs the page and console clients, plus a MiscWebViewJsBridge exposed to scripts as android.
 * The WebViewClient drives the loader, fading it in when a page starts and out when it finishes.
 * The proceed button is always kept hidden.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.eltaren.animation.FadeAnimator;
import com.eltaren.utilities.CommonUtilities;

public class MiscWebViewActivity extends DrawerActivity {

    private String pageUrl;
    private WebView webView;
    private RelativeLayout loaderLayout;
    /**
     * False while a page loads and true once it finishes; in this class it is only written and
     * logged.
     */
    private boolean pageLoaded;

    @Override
    public void hideProceedFab(){
        MyApplication.logMessage("MiscWebViewActivity::hideActivityProceedFab()");
        if(proceedFab != null){
            proceedFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProceedFab(){
        MyApplication.logMessage("MiscWebViewActivity::showActivityProceedFab()");
        hideProceedFab();
    }

    public void setWebView(WebView webView) {
        MyApplication.logMessage("MiscWebViewActivity::setPayWithYumCashWebView()");
        this.webView = webView;

        if (this.webView != null) {
            // Loads pageUrl, so onCreate must assign it before calling this setter.
            this.webView.loadUrl(Urls.toServer(pageUrl));
            this.webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    pageLoaded = true;
                    hideLoader();
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    MyApplication.logMessage("MiscWebViewActivity::addYumCashWebView::onPageStarted() isPageLoaded = " + pageLoaded);
                    showLoader();
                    pageLoaded = false;
                }
            });
            this.webView.setWebChromeClient(new WebChromeClient() {
                // Page console output goes to the app log, and returning true marks each message
                // as handled.
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    MyApplication.logMessage(consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                    return true;
                }
            });
            // Scripts in the page reach the bridge as window.android, and the bridge is built with
            // this activity.
            this.webView.addJavascriptInterface(new MiscWebViewJsBridge(this), "android");
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }else{
            MyApplication.logMessage("MiscWebViewActivity::setPayWithYumCashWebView(null) Can't set WebView");
        }
    }

    public void setLoaderLayout(RelativeLayout loaderLayout) {
        this.loaderLayout = loaderLayout;
    }

    public RelativeLayout getLoaderLayout() {
        return loaderLayout;
    }

    /**
     * Both loader methods check for null because onCreate assigns the loader layout only after
     * setWebView has already started loading.
     */
    protected void showLoader() {
        MyApplication.logMessage("MiscWebViewActivity::showLoader()");
        if (getLoaderLayout() != null) {
            FadeAnimator.fadeInIfHidden(getLoaderLayout());
        }
    }

    protected void hideLoader() {
        MyApplication.logMessage("MiscWebViewActivity::hideLoader()");
        if (getLoaderLayout() != null) {
            FadeAnimator.fadeOutIfShown(getLoaderLayout());
        }
    }

    /**
     * Public, so callers holding a reference to this activity can close the screen.
     */
    public void closeActivity(){
        MyApplication.logMessage("MiscWebViewActivity::closeActivity()");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra("PAGE_URL");
        String title = intent.getStringExtra("TITLE");
        // A missing or empty title becomes FoodApp.
        if(CommonUtilities.isNullOrEmpty(title)){
            title = "FoodApp";
        }
        setTitle(title);
        // With no URL the activity finishes and returns before any WebView setup, so nothing is
        // loaded.
        if(url == null || url.isEmpty()){
            MyApplication.logMessage("AddYumCashActivity::onCreate() url sent in intent is empty. Terminating activity");
            finish();
            return;
        }
        this.pageUrl = url;
        setWebView((WebView) findViewById(R.id.misc_wv_container));
        setLoaderLayout((RelativeLayout) findViewById(R.id.misc_rl_loader_parent));
    }
}
