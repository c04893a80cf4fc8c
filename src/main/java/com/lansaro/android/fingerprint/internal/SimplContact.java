package com.lansaro.android.fingerprint.internal;

import com.lansaro.android.fingerprint.commons.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialises one contact into the JSON fingerprint payload; fields are package-private and set by
 * code in this package.
 */
public final class SimplContact implements JsonProvider {

    String contactId;
    String name;
    ArrayList<String> phoneNumber;
    ArrayList<String> emails;

    @Override
    public final JSONObject getJson() {
        try {
            return new JSONObject()
                    .put("contactId", contactId)
                    .put("name", name)
                    .put("phoneNumber", JSONUtils.getJSONArray(phoneNumber))
                    .put("emails", JSONUtils.getJSONArray(emails));
        } catch (JSONException e) {
            // A failed put yields an empty object rather than a partial one, so callers never
            // receive an exception.
            e.printStackTrace();
            return new JSONObject();
        }
    }

    @Override
    public final String toString() {
        return "SimplContact{" +
                "contactId='" + contactId + '\'' +
                ", name='" + name + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", emails=" + emails +
                '}';
    }
}
