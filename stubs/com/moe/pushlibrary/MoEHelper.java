/*
 * Stand-in for the MoEngage SDK's com.moe.pushlibrary.MoEHelper (moe-android-sdk 9.8.x, not served by any
 * registry). The user attributes are kept in memory and sent nowhere.
 */
package com.moe.pushlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MoEHelper {

    private static MoEHelper instance;

    private final Map<String, Object> attributes = new HashMap<>();

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    public void setUniqueId(String uniqueId) {
        attributes.put("unique_id", uniqueId);
    }

    public void setUserAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setFirstName(String firstName) {
        attributes.put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        attributes.put("last_name", lastName);
    }

    public void setNumber(String number) {
        attributes.put("mobile", number);
    }

    public void setExistingUser(boolean existing) {
        attributes.put("existing_user", existing);
    }
}
