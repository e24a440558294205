/*
 * A Tag holding a star rating as a float, built from JSON or a Parcel. It is shown as a
 * RatingCardCompact whose callback stores each rating through setValue.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;

import com.eltaren.customViews.RatingCardCompact;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class FloatTag extends Tag<Float> {

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new FloatTag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public FloatTag(String id, String query, String rendered_query, String value, JSONObject params) {
        super(id,query,rendered_query,params);
        setValue(toFloat(value));
        // Cleared after setValue, so a rating read from JSON is not treated as answered.
        setValueSet(false);
    }

    /**
     * Returns null, after logging, when id, tag_name or title is missing.
     */
    public static FloatTag fromJSON(JSONObject json) {
        FloatTag tag = null;
        try {
            tag = new FloatTag(
                    json.getString("id"),
                    json.getString("tag_name"),
                    json.getString("title"),
                    json.optString("tag_value"),
                    parseParams(json.optString("params"))
            );
        } catch (Exception ex) {
            MyApplication.logMessage("FloatTag::fromJSON() couldn't init FloatTag : "+ex);
        }
        return tag;
    }

    /**
     * Unparsable input falls back to -1. For example, "4.5" gives 4.5, while "", null or "abc"
     * give -1; this covers both a missing tag_value and a null value read back from a Parcel as
     * "null".
     */
    protected Float toFloat(String value) {
        float fltValue = -1;
        try {
            fltValue = Float.parseFloat(value);
        } catch (Exception ex) {
            MyApplication.logMessage("FloatTag::getValueFromString("+value+") Failed to parse integer");
        }
        return fltValue;
    }

    @Override
    public View createView(Context context) {
        RatingCardCompact view = new RatingCardCompact(context, (AttributeSet) null);
        view.setText(getTitle());
        view.setCallback(new ValueCallback<Float>() {
            @Override
            public void onValue(Float value) {
                setValue(value);
            }
        });
        return view;
    }

    /**
     * Reads only the base fields; the value is rebuilt through parseValue and toFloat.
     */
    public FloatTag(Parcel in) {
        super(in);
    }

    @Override
    protected Float parseValue(String value) {
        return toFloat(value);
    }
}
