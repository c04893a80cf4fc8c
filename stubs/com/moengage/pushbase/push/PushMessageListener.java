/*
 * Stand-in for the MoEngage SDK's handling of a notification click (moe-android-sdk 9.8.x, not served
 * by any registry): the click of a push is offered to the app's navigation listener, which the app
 * registers in MoEPushCallBacks, as a "deepLink" action with the push's web URL (extra gcm_webUrl).
 * The SDK's own redirection, when the listener leaves the click to it, is not reproduced.
 */
package com.moengage.pushbase.push;

import android.net.Uri;
import android.os.Bundle;

public class PushMessageListener {

    public void onHandleRedirection(Bundle payload) {
        String webUrl = payload.getString("gcm_webUrl");
        MoEPushCallBacks.getInstance().onPushNavigationAction("deepLink", payload, webUrl == null ? null : Uri.parse(webUrl));
    }
}
