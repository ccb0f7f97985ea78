package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's GraphResponse: the answer object, or null with an error.
 */
public class GraphResponse {
    private final JSONObject mJSONObject;
    private final String mError;

    GraphResponse(JSONObject jsonObject, String error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (mJSONObject != null ? mJSONObject : "error: " + mError) + "}";
    }
}
