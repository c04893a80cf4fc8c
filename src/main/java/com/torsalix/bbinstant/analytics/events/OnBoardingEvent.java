/*
 * Builds on-boarding events. LoginEvent stores the phone number and the status string as given.
 * buildData then adds event_name "login" and event_group "on_boarding" and attaches the map as
 * data.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class OnBoardingEvent extends BaseEvent {
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    public enum OnBoardingStep {
        OTP_VALIDATE, OTP_REQUEST, OTP_VERIFIED, OTP_RESEND, OTP_VERIFICATION_FAILED
    }

    private OnBoardingEvent() {
    }

    protected void buildData() {
        this.data.put("event_name", eventName);
        this.data.put("event_group", EventGroup.ON_BOARDING.toString().toLowerCase());
        subject.add("data", data);
    }

    public static class LoginEvent extends OnBoardingEvent {
        public LoginEvent(String phoneNumber, String status) {
            this.eventName = "login";
            this.data.put("phone_number", phoneNumber);
            // The status is a plain string, stored unchanged rather than lowercased from an enum.
            this.data.put("status", status);
            buildData();
        }
    }
}
