/*
 * Holds the data for one card, built from JSON by fromJSON and read by the card views in this
 * package through its package-visible fields and getMyobScreenId.
 */
package com.eltaren.customViews;

import com.eltaren.binding.IndexLookup;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class ByobCard implements IndexLookup {
    String title;
    String imageUrl;
    int tabIndex;
    String myobScreenId;
    String subtitle;

    /**
     * title, image_url and myob_screen_id are required: if any is missing, getString throws, the
     * stack trace is printed and null is returned, so callers must check for null. A missing
     * tab_index becomes 0 and a missing subtitle becomes null.
     */
    public static ByobCard fromJSON(JSONObject jsonObject){
        MyApplication.logMessage("ByobCard::fromJSON()");
        try {
            String title = jsonObject.getString("title");
            String imageUrl = jsonObject.getString("image_url");
            String screenId = jsonObject.getString("myob_screen_id");
            int tabIndex = jsonObject.optInt("tab_index", 0);
            String subtitle = jsonObject.optString("subtitle", null);
            return new ByobCard(title, imageUrl, tabIndex, screenId, subtitle);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public ByobCard( String title, String imageUrl, int tabIndex, String myobScreenId, String subTitle){
        this.title = title;
        this.imageUrl = imageUrl;
        this.tabIndex = tabIndex;
        this.myobScreenId = myobScreenId;
        this.subtitle = subTitle;

    }

    @Override
    public int findIndex(String key) {
        // Returns 1 for the key "large" and 6 for any other key. A null key throws
        // NullPointerException.
        return key.equals("large") ? 1 : 6;
    }

    public String getMyobScreenId() {
        return myobScreenId;
    }
}
