package com.eltaren.utilities;

import org.json.JSONObject;

public interface JsonCallback {
    /**
     * Receives the JSON reply of a request. The request classes hand over a fresh object with
     * "success" false when the request itself failed.
     */
    void onResponse(JSONObject response);
}
