/*
 * Holds one referral level range parsed from JSON: a minimum and maximum, a label and a text for
 * each end, and a step size.
 */
package com.eltaren.models;

import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class ReferralLevel {

    private String id, minText, maxText, minLabel, maxLabel;
    /**
     * stepSize keeps its initial 100 unless setStepSize is called; the constructor does not set
     * it.
     */
    private int min, max, stepSize = 100;

    public ReferralLevel(String id, int min, int max, String minLabel, String maxLabel){
        this.id = id;
        this.min = min;
        this.max = max;

        this.maxLabel = maxLabel;
        this.minLabel = minLabel;
    }

    public static ReferralLevel fromJSON(JSONObject json){
        ReferralLevel toReturn = null;
        try {
            // min and max default to 0 and 100 and step_size to 100 when absent; both labels are
            // required, and a missing one makes fromJSON return null.
            int min = json.optInt("min", 0);
            int max = json.optInt("max", 100);
            int stepSize = json.optInt("step_size", 100);
            String maxLabel = json.getString("max_label");
            String minLabel = json.getString("min_label");

            // Without "current_level_id" the id is the literal "defId"; missing texts become empty
            // strings through optString.
            String id = json.optString("current_level_id","defId");
            String maxText = json.optString("max_text");
            String minText = json.optString("min_text");

            toReturn = new ReferralLevel(id, min, max, minLabel, maxLabel);
            toReturn.setMaxText(maxText);
            toReturn.setMinText(minText);
            toReturn.setStepSize(stepSize);
        } catch (Exception e){
            MyApplication.logMessage("ReferralLevel::fromJSON() failed to init object:");
            e.printStackTrace();
        }
        return toReturn;
    }

    public String getId() {
        return id;
    }

    public int getStepSize() {
        // A stored step of zero or less is reported as 100, so callers never get a non-positive
        // step; for example step_size -5 yields 100.
        return stepSize>0? stepSize:100;
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public int getMax() {
        return max;
    }

    public String getMinText() {
        return minText;
    }

    public void setMinText(String minText) {
        this.minText = minText;
    }

    public String getMaxText() {
        return maxText;
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }
}
