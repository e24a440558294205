package com.eltaren.yumist;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseUtils {

    /**
     * Helper to make sure a JSONObject has a field that indicates if the request was successful
     * @param object - the input JSONObject
     * @param value - the value of the flag
     * @return The input with the flag in it
     */
    static public JSONObject withSuccessFlag(final JSONObject object, boolean value){
        // An existing flag is never overwritten.
        if(!object.has("success") ) {
            try{
                // Stored as the string "true" or "false". org.json's optBoolean still reads it as
                // a boolean.
                object.put("success", "" + (value));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return object;
    }
}
