package com.eltaren.yumist;

import android.webkit.JavascriptInterface;

/**
 * This class is used to pick the relevant methods
 * to be bridged to the JavaScript from Java. Add
 * annotated methods here, call it in your JavaScript.
 * Simple.
 */
class MiscWebViewJsBridge {
    MiscWebViewActivity activity;

    /**
     * Page JavaScript reaches the host activity only through the annotated methods below.
     */
    public MiscWebViewJsBridge(MiscWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Bridge calls arrive on a WebView worker thread, not the main thread.
     */
    @JavascriptInterface
    public void closeActivity(){
        activity.closeActivity();
    }

    // The loader is a view, so it is changed on the main thread.
    @JavascriptInterface
    public void hideLoader(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoader();
            }
        });
    }

    @JavascriptInterface
    public void showLoader(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showLoader();
            }
        });
    }

    // Called to show toast from JavaScript
    @JavascriptInterface
    public void showToast(String message) {
        MyApplication.logMessage("JavaScriptBridgeClassMisc::showToast(" + message + ")");
        DrawerActivity.showDownToast(message);
    }

}
