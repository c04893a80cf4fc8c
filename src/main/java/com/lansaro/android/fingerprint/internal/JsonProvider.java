package com.lansaro.android.fingerprint.internal;

import org.json.JSONObject;

/**
 * Supplies a JSON object representation of its data.
 */
public interface JsonProvider {
    JSONObject getJson();
}
