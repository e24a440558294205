/*
 * A Tag that carries a coupon code rather than an answer. Its value is always null, and the code
 * from params is shown in a CouponButton. Nothing is posted for it, and the code travels in the
 * Parcel after the base fields.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import com.eltaren.customViews.CouponButton;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class CopyTag extends Tag<Void> {
    public CopyTag(Parcel in) {
        super(in);
        // Read after super(in) has consumed the base fields, mirroring the order in writeToParcel.
        code = in.readString();
    }

    public static final Creator<com.eltaren.models.tags.Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new CopyTag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public CopyTag(String id, String query, String rendered_query, String value, JSONObject params) {
        super(id,query,rendered_query,params);
        setValue(toNull(value));
        setValueSet(false);
    }

    /**
     * Set by fromJSON, and written to the parcel after the Tag fields.
     */
    private String code;

    public static CopyTag fromJSON(JSONObject json) {
        CopyTag tag = null;
        try {
            String code = null;
            // Unlike the other tags, params are required here. A missing params key, unparsable
            // text (parseParams returns null) or a missing code throws, is caught, and fromJSON
            // returns null.
            JSONObject params = parseParams(json.getString("params"));
            code = params.getString("code");
            tag = new CopyTag(
                    json.getString("id"),
                    json.optString("tag_name",""),
                    json.optString("title",""),
                    json.optString("tag_value",""),
                    params
            );
            // Assigned after construction because the constructors take no code argument.
            tag.code = code;
        } catch (Exception ex) {
            MyApplication.logMessage("CopyTag::fromJSON() couldn't init IntegerTag : "+ex);
        }
        return tag;
    }

    public String getCode() {
        return this.code;
    }

    @Override
    public View createView(Context context) {
        CouponButton view = new CouponButton(context);
        view.setText(code);
        return view;
    }

    @Override
    protected Void parseValue(String value) {
        return toNull(value);
    }

    protected Void toNull(String value) {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
    }

    @Override
    public JSONObject toPostParams() {
        // An empty object, so a coupon contributes no id or value to posted answers.
        return new JSONObject();
    }
}
