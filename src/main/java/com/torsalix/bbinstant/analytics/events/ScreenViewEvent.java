/*
 * Builds screen-view events. Every public event extends the private ScreenEventBase, whose
 * constructor first puts screen_type, referrer_inpage_context, referrer_screen_type, an empty
 * referrer_url and two empty additional_info maps. The event's constructor may add more keys, sets
 * eventName and ends with buildData. buildData appends event_name and event_group "screen_view"
 * and attaches the map to the subject as data. Enum values are written lowercased.
 */
package com.torsalix.bbinstant.analytics.events;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.torsalix.bbinstant.analytics.enums.EventGroup;

public class ScreenViewEvent extends BaseEvent {
    /**
     * A LinkedHashMap, so the JSON keeps insertion order, and re-putting an existing key changes
     * its value but not its position.
     */
    protected Map<String, Object> data = new LinkedHashMap<>();
    protected String eventName;

    public enum ScreenType {
        PRODUCT_LIST, PAYMENT_SCREEN, THANK_YOU_SCREEN, REFERRAL_SCREEN, ABOUT_US,
        HELP_SCREEN, FEEDBACK_SCREEN, SCAN_CONNECT,
        WALLET_RECHARGE_SCREEN, SPLASH, ORDER_HISTORY,
        LOGIN_SCREEN, LOCATION_SEARCH, PRODUCT_INFO, QR_SCAN, ON_BOARDING,
        LOGIN, DEMO_SCREEN, ERROR_SCREEN
    }

    public enum ScreenAction {
        NAV_DRAWER_ITEM_CLICKED, BOTTOM_NAV_ITEM_CLICKED, LAUNCHER,
        LIST_ITEM_CLICKED, BUY_NOW_CLICKED, SCAN_BUTTON_CLICK,
        NEW_LOCATION_SELECTED, NEW_MACHINE_SELECTED,
        SKIP_BTN_CLICKED, CONTINUE_BTN_CLICKED,
        DEMO_OK_CLICKED, DEMO_GOTIT_CLICKED
    }

    public enum ScreenState {
        ONLINE, OFFLINE
    }

    /**
     * Private, so only the nested classes can extend it.
     */
    private ScreenViewEvent() {}

    protected void buildData() {
        this.data.put("event_name", this.eventName);
        this.data.put("event_group", EventGroup.SCREEN_VIEW.toString().toLowerCase());
        // Each constructor below calls this last, after eventName is set, since it reads that
        // field.
        this.subject.add("data", this.data);
    }

    public static class LoginReferrerEvent extends ScreenEventBase {
        public LoginReferrerEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.LOGIN, referrerScreenType, referrerAction);
            // eventName becomes "login", the lowercased LOGIN constant.
            eventName = ScreenType.LOGIN.toString().toLowerCase();
            // These two puts repeat the values ScreenEventBase already stored under the same keys,
            // so the map keeps the same content and order.
            this.data.put("referrer_screen_type", referrerScreenType.toString().toLowerCase());
            this.data.put("referrer_inpage_context", referrerAction.toString().toLowerCase());
            buildData();
        }
    }

    public static class OnBoardingReferrerEvent extends ScreenEventBase {
        public OnBoardingReferrerEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.ON_BOARDING, referrerScreenType, referrerAction);
            // The literal matches the lowercased ON_BOARDING constant.
            eventName = "on_boarding";
            this.data.put("referrer_screen_type", referrerScreenType.toString().toLowerCase());
            this.data.put("referrer_inpage_context", referrerAction.toString().toLowerCase());
            buildData();
        }
    }

    /**
     * Produces the same map as QrScanScreenEvent, with screen_type and event_name both "qr_scan".
     */
    public static class QrScanReferrerEvent extends ScreenEventBase {
        public QrScanReferrerEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.QR_SCAN, referrerScreenType, referrerAction);
            eventName = ScreenType.QR_SCAN.toString().toLowerCase();
            this.data.put("referrer_screen_type", referrerScreenType.toString().toLowerCase());
            this.data.put("referrer_inpage_context", referrerAction.toString().toLowerCase());
            buildData();
        }
    }

    public static class QrScanScreenEvent extends ScreenEventBase {
        public QrScanScreenEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.QR_SCAN, referrerScreenType, referrerAction);
            this.eventName = "qr_scan";
            this.data.put("referrer_screen_type", referrerScreenType.toString().toLowerCase());
            this.data.put("referrer_inpage_context", referrerAction.toString().toLowerCase());
            buildData();
        }
    }

    /**
     * Carries only the base referrer keys plus event_name and event_group.
     */
    public static class ProductInfoScreenEvent extends ScreenEventBase {
        public ProductInfoScreenEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.PRODUCT_INFO, referrerScreenType, referrerAction);
            this.eventName = ScreenType.PRODUCT_INFO.toString().toLowerCase();
            buildData();
        }
    }

    public static class SplashScreenEvent extends ScreenEventBase {
        public SplashScreenEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.SPLASH, referrerScreenType, referrerAction);
            this.eventName = ScreenType.SPLASH.toString().toLowerCase();
            buildData();
        }
    }

    public static class ThankYouScreenEvent extends ScreenEventBase {
        public ThankYouScreenEvent(ScreenType referrerScreenType, ScreenAction referrerAction) {
            super(ScreenType.THANK_YOU_SCREEN, referrerScreenType, referrerAction);
            this.eventName = ScreenType.THANK_YOU_SCREEN.toString().toLowerCase();
            buildData();
        }
    }

    public static class ProductListScreenEvent extends ScreenEventBase {
        public ProductListScreenEvent(ScreenType referrerScreenType, ScreenAction referrerAction, ScreenState state) {
            super(ScreenType.PRODUCT_LIST, referrerScreenType, referrerAction);
            this.eventName = ScreenType.PRODUCT_LIST.toString().toLowerCase();
            // Example: ProductListScreenEvent(SPLASH, LAUNCHER, ONLINE) gives screen_type
            // "product_list", referrer_inpage_context "launcher", referrer_screen_type "splash",
            // referrer_url "", two empty additional_info maps, screen_state "online", event_name
            // "product_list", event_group "screen_view".
            this.data.put("screen_state", state.toString().toLowerCase());
            this.eventName = ScreenType.PRODUCT_LIST.toString().toLowerCase();
            buildData();
        }
    }

    /**
     * Holds the referrer fields common to every screen event.
     */
    private static class ScreenEventBase extends ScreenViewEvent {
        public ScreenEventBase(ScreenType screenType, ScreenType referrerScreenType, ScreenAction referrerAction) {
            // Runs before the subclass constructor body, so these keys always come first in the
            // map.
            setReferrerData(screenType, referrerScreenType, referrerAction);
        }

        private void setReferrerData(ScreenType screenType, ScreenType referrerScreenType, ScreenAction referrerAction) {
            this.data.put("screen_type", screenType.toString().toLowerCase());
            // The stored order is screen_type, referrer_inpage_context, then referrer_screen_type;
            // a null enum throws here.
            this.data.put("referrer_inpage_context", referrerAction.toString().toLowerCase());
            this.data.put("referrer_screen_type", referrerScreenType.toString().toLowerCase());
            // Always empty, since no constructor in this file sets another value.
            this.data.put("referrer_url", "");
            // Each event gets fresh empty maps, so events never share these objects.
            this.data.put("additional_info_1", new HashMap<String, String>());
            this.data.put("additional_info_2", new HashMap<String, String>());
        }
    }
}
