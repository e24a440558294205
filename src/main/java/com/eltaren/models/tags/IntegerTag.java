/*
 * A Tag holding a number on a scale, built from JSON or a Parcel. It is shown as an
 * NPSWidgetCompact sized by the max in params, and the widget's callback stores each pick through
 * setValue.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.eltaren.customViews.NPSWidgetCompact;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class IntegerTag extends Tag<Integer> {

    public IntegerTag(Parcel in) {
        super(in);
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new IntegerTag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public IntegerTag(String id, String query, String rendered_query, String value, JSONObject params) {
        super(id,query,rendered_query,params);
        setValue(toInteger(value));
        // Cleared after setValue, so a number read from JSON is not treated as answered.
        setValueSet(false);
    }

    /**
     * Returns null, after logging, when id, tag_name or title is missing.
     */
    public static IntegerTag fromJSON(JSONObject json) {
        IntegerTag tag = null;
        try {
            tag = new IntegerTag(
                    json.getString("id"),
                    json.getString("tag_name"),
                    json.getString("title"),
                    json.optString("tag_value"),
                    parseParams(json.optString("params"))
            );
        } catch (Exception ex) {
            MyApplication.logMessage("IntegerTag::fromJSON() couldn't init IntegerTag : "+ex);
        }
        return tag;
    }

    /**
     * Only whole-number text parses: "7" gives 7, while "", null, "7.5" or the "null" text of an
     * unset Parcel value give -1.
     */
    protected Integer toInteger(String value) {
        int intValue = -1;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception ex) {
            MyApplication.logMessage("IntegerTag::getValueFromString("+value+") Failed to parse integer");
        }
        return intValue;
    }

    /**
     * Defaults to 10 when params is null (the call throws and is caught), has no max, or holds a
     * max that cannot be read as an int.
     */
    private int getMax() {
        int max = 10;
        try {
            max = getParams().getInt("max");
        } catch (Exception ex) {
            MyApplication.logMessage("IntegerTag::getNPSMax() Couldn't get max from params, using default = "+max);
        }
        return  max;
    }


    @Override
    public View createView(Context context) {
        NPSWidgetCompact view = new NPSWidgetCompact(context);
        view.setText(getTitle());
        // The max is read from params again each time a view is created.
        view.setMax(getMax());
        view.setCallback(new ValueCallback<Integer>() {
            @Override
            public void onValue(Integer value) {
                setValue(value);
            }
        });
        view.showLabels();
        return view;
    }

    @Override
    protected Integer parseValue(String value) {
        return toInteger(value);
    }
}
