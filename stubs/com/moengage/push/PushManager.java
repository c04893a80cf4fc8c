/*
 * Stand-in for the MoEngage SDK's com.moengage.push.PushManager (moe-android-sdk 9.8.x, not served by any
 * registry). refreshToken() sends the token nowhere.
 */
package com.moengage.push;

import android.content.Context;

public class PushManager {

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void refreshToken(Context context, String token) {
    }
}
