/*
 * Stand-in for the MoEngage SDK's com.moengage.core.MoEngage (moe-android-sdk 9.8.x, not served by any
 * registry). Builder keeps the settings; initialise() contacts nothing.
 */
package com.moengage.core;

import android.app.Application;

public class MoEngage {

    private static MoEngage instance;

    private final Builder builder;

    private MoEngage(Builder builder) {
        this.builder = builder;
    }

    public static void initialise(MoEngage moEngage) {
        instance = moEngage;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private int logLevel;
        private int smallIcon;
        private int largeIcon;
        private boolean tokenRegistrationOptedOut;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setNotificationSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setNotificationLargeIcon(int largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public Builder optOutTokenRegistration() {
            this.tokenRegistrationOptedOut = true;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
