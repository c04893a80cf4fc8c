/*
 * Stand-in for the MoEngage SDK's com.moe.pushlibrary.MoEHelper (moe-android-sdk 9.8.x, not served by any
 * registry). The user attributes are sent nowhere.
 */
package com.moe.pushlibrary;

import android.content.Context;

public class MoEHelper {

    private static MoEHelper instance;

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    public void setUniqueId(String uniqueId) {
    }

    public void setUserAttribute(String name, String value) {
    }

    public void setFirstName(String firstName) {
    }

    public void setLastName(String lastName) {
    }

    public void setNumber(String number) {
    }

    public void setExistingUser(boolean existing) {
    }
}
