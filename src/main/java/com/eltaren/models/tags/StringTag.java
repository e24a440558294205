/*
 * A Tag holding free text, built from JSON or a Parcel. It is shown as a CommentCardCompact whose
 * callback stores each entry through setValue.
 */
package com.eltaren.models.tags;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;

import com.eltaren.customViews.CommentCardCompact;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class StringTag extends Tag<String> {

    public StringTag(Parcel in) {
        super(in);
    }

    public static final Creator<com.eltaren.models.tags.Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new StringTag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public StringTag(String id, String query, String rendered_query, String value, JSONObject params) {
        super(id,query,rendered_query,params);
        setValue(value);
        // The text is stored as given, then valueSet is cleared so a JSON default does not count
        // as the user's answer.
        setValueSet(false);
    }

    /**
     * Returns null, after logging, when id, tag_name or title is missing; a missing tag_value
     * becomes an empty string.
     */
    public static StringTag fromJSON(JSONObject json) {
        StringTag tag = null;
        try {
            tag = new StringTag(
                    json.getString("id"),
                    json.getString("tag_name"),
                    json.getString("title"),
                    json.optString("tag_value"),
                    parseParams(json.optString("params"))
            );
        } catch (Exception ex) {
            MyApplication.logMessage("StringTag::fromJSON() couldn't init StringTag : "+ex);
        }
        return tag;
    }

    @Override
    public View createView(Context context) {
        CommentCardCompact view = new CommentCardCompact(context, (AttributeSet) null);
        view.setText(getTitle());
        // Every callback goes through setValue, which marks the tag as answered and notifies any
        // ValueListener.
        view.setCallback(new ValueCallback<String>() {
            @Override
            public void onValue(String value) {
                setValue(value);
            }
        });
        return view;
    }

    @Override
    protected String parseValue(String value) {
        // No conversion is needed, so the text from the parcel is returned as read.
        return toText(value);
    }

    protected String toText(String value) {
        return value;
    }
}
