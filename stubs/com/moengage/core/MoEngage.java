/*
 * Stand-in for the MoEngage SDK's com.moengage.core.MoEngage (moe-android-sdk 9.8.x, not served by any
 * registry). Builder takes the settings; initialise() contacts nothing.
 */
package com.moengage.core;

import android.app.Application;

public class MoEngage {

    public static void initialise(MoEngage moEngage) {
    }

    public static class Builder {

        public Builder(Application application, String appId) {
        }

        public Builder setLogLevel(int logLevel) {
            return this;
        }

        public Builder setNotificationSmallIcon(int smallIcon) {
            return this;
        }

        public Builder setNotificationLargeIcon(int largeIcon) {
            return this;
        }

        public Builder optOutTokenRegistration() {
            return this;
        }

        public MoEngage build() {
            return new MoEngage();
        }
    }
}
