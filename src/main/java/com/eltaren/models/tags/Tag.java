/*
 * Base for feedback tags whose answer type is T. parseTag picks a subclass by action_type, and
 * each subclass builds its own view and converts text to T, while the base keeps the shared
 * fields, the answered flag and an optional listener. setValue is the one path that records an
 * answer, marks it set and notifies the listener. Tags are posted as JSON via toPostParams and
 * passed around as Parcels, where the value travels as text and is rebuilt with parseValue.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.eltaren.utilities.CommonUtilities;
import com.eltaren.yumist.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Tag<T> implements Parcelable{

    private String id;
    private String tagName;
    private String title;
    private T value;
    private JSONObject params;
    /**
     * Package-private, so the subclasses in this package can read them. mandatory comes from
     * is_mandatory in params.
     */
    boolean mandatory;
    boolean valueSet;

    public interface ValueListener<T> {
        void onValueSet(Tag<T> tag, T value);
    }

    public abstract View createView(Context context);

    private ValueListener<T> listener;

    /**
     * Null tags are skipped. An exception partway through stops the loop and returns the tags
     * parsed so far.
     */
    public static ArrayList<Tag> parseTags(JSONArray json) {
        ArrayList<Tag> ret = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                Tag tag = parseTag(json.getJSONObject(i));
                if (null != tag) {
                    ret.add(tag);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  ret;
    }

    public JSONObject toPostParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("id",id);
            params.put("tag_name",tagName);
            // The value is sent as text, e.g. "4.5", or "null" when unset. params are added only
            // when present and non-empty.
            params.put("tag_value",String.valueOf(value));
            if (null != this.params && null != this.params && this.params.length() > 0) {
                params.put("params", this.params);
            }
        } catch (Exception ex) {
            MyApplication.logMessage("Tag::getPostParams() Trouble getting JSON: ");
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Maps action_type true_false, star, scale, comment and coupon to Boolean, Float, Integer,
     * String and Copy tags. A missing or any other type is logged and returns null.
     */
    public static Tag parseTag(JSONObject json) {
        Tag tag = null;
        try {
            String action_type = json.optString("action_type","na");
            switch (action_type) {
                case "true_false"   :
                    tag = BooleanTag.fromJSON(json);
                    break;
                case "star"         :
                    tag = FloatTag.fromJSON(json);
                    break;
                case "scale"        :
                    tag = IntegerTag.fromJSON(json);
                    break;
                case "comment"      :
                    tag = StringTag.fromJSON(json);
                    break;
                case "coupon"      :
                    tag = CopyTag.fromJSON(json);
                    break;

                case "na"           :
                default             :
                    MyApplication.logMessage("Tag::fromJSON() Unrecognised type encountered : "+action_type);
                    break;
            }
        } catch (Exception ex) {
            MyApplication.logMessage("Tag::fromJSON() Couldn't create Tag from JSON: ");
            ex.printStackTrace();
        }
        return tag;
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object, including the empty
     * string that optString gives for a missing key.
     */
    public static JSONObject parseParams(String params) {
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject(params);
        } catch (Exception ex) {
            MyApplication.logMessage("Tag::getParamsFromString() couldn't get JSON: "+ex);
        }
        return paramsObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Tag(Parcel in) {
        id = in.readString();
        tagName = in.readString();
        title = in.readString();
        // parseValue is the subclass's override, run here during super construction.
        value = parseValue(in.readString());
        mandatory = CommonUtilities.getBooleanFromInt(in.readInt());
        valueSet = CommonUtilities.getBooleanFromInt(in.readInt());

        try {
            // params was written with String.valueOf, so a null params arrives as "null", fails to
            // parse, and stays null.
            params = new JSONObject(in.readString());
        } catch (Exception ex) {
            MyApplication.logMessage("Tag::~construct(Parcel) couldn't get params: "+ex);
        }

    }

    protected abstract T parseValue(String value);

    public Tag(String id, String render,String title, JSONObject params) {
        this.id = id;
        this.tagName = render;
        this.title = title;
        this.params = params;
        if (null != params) {
            // is_mandatory is read as an int, 0 when absent, and converted by
            // CommonUtilities.getBooleanFromInt.
            setMandatory(CommonUtilities.getBooleanFromInt(params.optInt("is_mandatory",0)));
        } else {
            setMandatory(false);
        }
    }

    public void setValueSet(boolean valueSet) {
        this.valueSet = valueSet;
    }

    public void setMandatory(boolean isMandatory) {this.mandatory = isMandatory;}

    public void setValue(T value) {
        this.value = value;
        // Any call, even with the same or a null value, marks the tag answered and notifies the
        // listener with this tag and the value.
        setValueSet(true);
        if (null != listener) {
            listener.onValueSet(this,value);
        }
    }

    public boolean isValueSet() {
        return valueSet;
    }

    public boolean isMandatory() { return mandatory; }

    public String getTagName() {
        return tagName;
    }

    public JSONObject getParams() { return params; }

    public String getTitle() {
        return title;
    }

    public T getValue() {
        return value;
    }

    public void setListener(ValueListener<T> listener) {
        this.listener = listener;
    }

    // Write order must match the read order in Tag(Parcel)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(tagName);
        dest.writeString(title);
        // String.valueOf turns a null value into the text "null", which parseValue then receives
        // when the parcel is read back.
        dest.writeString(String.valueOf(value));
        dest.writeInt(CommonUtilities.getIntFromBoolean(mandatory));
        dest.writeInt(CommonUtilities.getIntFromBoolean(valueSet));
        dest.writeString(String.valueOf(params));
    }

}
