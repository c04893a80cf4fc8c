/*
 * Connects the app to the MoEngage SDK. initMoEngage sets up the SDK, records once whether the
 * install belongs to an already signed-in user, hands the Firebase instance-ID token to MoEngage's
 * PushManager and chains a logging crash handler onto the calling thread. identifyUser sends the
 * cached user's id, segment, name parts and phone number as MoEngage attributes.
 * DeepLinkNavigationAction turns a push click that carries a web URL into a launch of
 * BBInstantActivity.
 */
package com.torsalix.bbinstant.analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.common.AppConstants;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.MoEngage;
import com.moengage.push.PushManager;
import com.moengage.pushbase.push.MoEPushCallBacks;

public class MoEngageHelper {
    private static String TAG = "MO-ENGAGE";

    /**
     * Identify user with Basic attributes
     **/
    public static void identifyUser() {
        MoEHelper moEHelper = MoEHelper.getInstance(App.getInstance());

        // Needs a cached user and at least one recent location, because both are dereferenced
        // without checks; the segment comes from the first entry of the recent-locations list.
        moEHelper.setUniqueId(UserCache.getInstance().getUser().getUser().getClientId());
        moEHelper.setUserAttribute("segment", LocationCache.getInstance().getRecentLocations().get(0).getSegment());

        String fullName = UserCache.getInstance().getUser().getUser().getName();
        String firstName, lastName;
        // Null or empty gives the same value for both parts, and a single word gives an empty last
        // name. Otherwise the name is split on spaces and only the first two words are used, so
        // "Jo Ann Smith" yields first "Jo" and last "Ann" and drops "Smith".
        if (TextUtils.isEmpty(fullName)) {
            firstName = fullName;
            lastName = fullName;
        } else if (!fullName.trim().contains(" ")) {
            firstName = fullName;
            lastName = "";
        }else {
            String name[] = fullName.split(" ");
            firstName = name[0];
            lastName = name[1];
        }
        moEHelper.setFirstName(firstName);
        moEHelper.setLastName(lastName);
        moEHelper.setNumber(UserCache.getInstance().getUser().getUser().getPhoneNo());
    }

    /**
     * Initialize MoEngage
     **/
    public static void initMoEngage() {

        // Token registration is opted out here, so MoEngage receives an FCM token only through the
        // refreshToken call in the listener below.
        MoEngage moEngage = new MoEngage.Builder(App.getInstance(), AppConstants.MOENGAGE_APP_ID)
                .setLogLevel(5)
                .setNotificationSmallIcon(R.drawable.app_logo)
                .setNotificationLargeIcon(R.drawable.app_logo)
                .optOutTokenRegistration()
                .build();

        MoEngage.initialise(moEngage);

        // The install or update is reported once: the body runs until the flag is written true.
        if (!SharedPrefs.getInstance().getBoolean("hasSentInstallEventToMoengage")) {
            // On that first run, a cached user with a non-empty client id marks this as an
            // existing user; anything else marks it as a new install.
            if (UserCache.getInstance().getUser() != null
                    && !TextUtils.isEmpty(UserCache.getInstance().getUser().getUser().getClientId()))
                MoEHelper.getInstance(App.getInstance()).setExistingUser(true);
            else
                MoEHelper.getInstance(App.getInstance()).setExistingUser(false);

            SharedPrefs.getInstance().putBoolean("hasSentInstallEventToMoengage", true);
        }
        Task<InstanceIdResult> instanceId = null;

        // Any exception while requesting the instance ID is printed and leaves instanceId null,
        // which skips token forwarding entirely.
        try {
            instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (instanceId != null)
            instanceId.addOnCompleteListener(task -> {
                // A failed task is only logged. Reading its result then throws and the catch
                // absorbs it, so refreshToken is reached only when the task succeeded with a
                // non-null result.
                try {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Failed to generate FCM token");
                    }

                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        PushManager.getInstance().refreshToken(App.getInstance(), token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        // The calling thread's handler is captured before it is replaced and is called after
        // logging, so the previous crash handling still runs.
        final Thread.UncaughtExceptionHandler old = Thread.currentThread().getUncaughtExceptionHandler();

        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            Log.e(TAG, "===== uncaughtException in base activity" + e);
            old.uncaughtException(t, e);
        });
    }

    /**
     * Push-click callback: when the notification bundle carries a gcm_webUrl value, it opens
     * BBInstantActivity on the Offers deep link with that URL. A null bundle or a missing URL
     * opens nothing.
     */
    public static class DeepLinkNavigationAction implements MoEPushCallBacks.OnMoEPushNavigationAction {

        private void openDeepLink(String webUrl) {
            Intent intent = new Intent(App.getInstance(), BBInstantActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("deeplink", "Offers");
            bundle.putString("url", webUrl);

            // deeplink and url are nested inside one bundle stored under the "extras" key, not set
            // as top-level intent extras.
            intent.putExtra("extras", bundle);
            App.getInstance().getAppContext().startActivity(intent);
        }

        @Override
        public boolean onClick(String s, Bundle bundle, Uri uri) {

            if(bundle != null) {
                String webUrl = bundle.getString("gcm_webUrl");

                if(webUrl != null)
                    openDeepLink(webUrl);
            }

            return false;
        }
    }

}
