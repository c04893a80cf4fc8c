package com.lansaro.android.fingerprint.commons.utils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * JSON helpers for the fingerprint payload.
 */
public final class JSONUtils {

    private JSONUtils() {
    }

    /**
     * The strings as a JSON array; a null list gives an empty array.
     */
    public static JSONArray getJSONArray(ArrayList<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
