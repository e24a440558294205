/*
 * A Tag holding a yes/no answer, built from JSON or a Parcel. It is shown as a
 * TrueFalseCardCompact whose callback stores each toggle through setValue, and it is posted with
 * the answer as an integer instead of true/false text.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;

import com.eltaren.customViews.TrueFalseCardCompact;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class BooleanTag extends Tag<Boolean> {

    public BooleanTag(Parcel in) {
        super(in);
    }

    public static final Creator<com.eltaren.models.tags.Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new BooleanTag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public BooleanTag(String id, String query, String rendered_query, String value, JSONObject params) {
        super(id,query,rendered_query,params);
        setValue(toBoolean(value));
        // setValue marks the value as set, so the flag is cleared right after. A value from JSON
        // counts as a default, not an answer.
        setValueSet(false);
    }

    /**
     * Returns null, after logging, when id, tag_name or title is missing; tag_value and params are
     * optional.
     */
    public static BooleanTag fromJSON(JSONObject json) {
        BooleanTag tag = null;
        try {
            tag = new BooleanTag(
                    json.getString("id"),
                    json.getString("tag_name"),
                    json.getString("title"),
                    json.optString("tag_value"),
                    parseParams(json.optString("params"))
            );
        } catch (Exception ex) {
            MyApplication.logMessage("BooleanTag::fromJSON() couldn't init BooleanTag : "+ex);
        }
        return tag;
    }

    @Override
    public View createView(Context context) {
        // A new view is made on every call, and each one is wired to update this same tag.
        TrueFalseCardCompact view = new TrueFalseCardCompact(context,(AttributeSet)null);
        view.setText(getTitle());
        view.setCallback(new ValueCallback<Boolean>() {
            @Override
            public void onValue(Boolean value) {
                setValue(value);
            }
        });
        return view;
    }

    @Override
    protected Boolean parseValue(String value) {
        return toBoolean(value);
    }

    protected Boolean toBoolean(String value) {
        // Only "true", in any letter case, gives true; null, empty or any other text gives false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public JSONObject toPostParams() {
        JSONObject params = super.toPostParams();

        try {
            params.remove("tag_value");
            // Replaces the base class's "true"/"false" text with the integer form from
            // CommonUtilities.getIntFromBoolean.
            params.put("tag_value",String.valueOf(CommonUtilities.getIntFromBoolean(getValue())));
        } catch (Exception ex) {
            MyApplication.logMessage("BooleanTag::getPostParams() failed to add value");
        }
        return params;
    }
}
