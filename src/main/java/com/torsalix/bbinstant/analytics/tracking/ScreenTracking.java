/*
 * Translates UI actions into analytics events and passes each one to the shared Tracker. Static
 * nested groups cover products, machine door status, onboarding steps, connection progress and
 * screen views. Each method picks an event type, fills it from its arguments or fixed enum values
 * and calls track, holding no state of its own. screenForClassName turns a screen's class name
 * into the screen type used by screen-view events.
 */
package com.torsalix.bbinstant.analytics.tracking;

import com.torsalix.bbinstant.analytics2.Tracker;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;
import com.torsalix.bbinstant.analytics.events.MachineInteractionEvent;
import com.torsalix.bbinstant.analytics.events.OnBoardingEvent;
import com.torsalix.bbinstant.analytics.events.ProductInteractionEvent;
import com.torsalix.bbinstant.analytics.events.ScreenViewEvent;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.ui.aboutus.AboutUsFragment;
import com.torsalix.bbinstant.ui.help.HelpFragment;
import com.torsalix.bbinstant.ui.invoice.OrderSummaryFragment;
import com.torsalix.bbinstant.ui.login.LoginActivity;
import com.torsalix.bbinstant.ui.machine.MachineFragment;
import com.torsalix.bbinstant.ui.order.history.HistoryFragment;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.torsalix.bbinstant.ui.referral.FragmentReferral;

public class ScreenTracking {

    /**
     * Compares against the fully qualified names of known screens, ignoring case except for
     * LoginActivity, which must match exactly. A null or unknown name falls through to
     * PRODUCT_LIST, so an unlisted screen is reported as the product list.
     */
    public static ScreenViewEvent.ScreenType screenForClassName(String className) {

        ScreenViewEvent.ScreenType screenType;

        screenType = ScreenViewEvent.ScreenType.PRODUCT_LIST;

        if (HistoryFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.ORDER_HISTORY;
        }
        else if (PaymentFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.PAYMENT_SCREEN;
        }
        else if (MachineFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.PRODUCT_LIST;
        }
        else if (HelpFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.HELP_SCREEN;
        }
        else if (OrderSummaryFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.THANK_YOU_SCREEN;
        }
        else if (FragmentReferral.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.REFERRAL_SCREEN;
        }
        else if (AboutUsFragment.class.getName().equalsIgnoreCase(className)) {
            return ScreenViewEvent.ScreenType.ABOUT_US;
        }
        else if (LoginActivity.class.getName().equals(className)) {
            return ScreenViewEvent.ScreenType.LOGIN_SCREEN;
        }

        return screenType;

    }

    /**
     * Product events share one field layout: machine id, product id and name, the first character
     * of the tray name as the row (tray "B3" gives "B"), the full tray name, then master price and
     * selling price. Tray names must be non-empty, since substring(0,1) throws on an empty string.
     */
    public static class ProductEvents {

        /**
         * Records a LowBalanceEvent and, unlike the other two methods, passes no screen context.
         */
        public static void trackProductAdd( Machine machine, Tray tray) {
             Tracker.getInstance().track(new ProductInteractionEvent
                     .LowBalanceEvent(
                     machine.getEntity().getId(),
                             tray.getProduct().getProductid(),
                             tray.getProduct().getName(),
                             tray.getName().substring(0,1),
                             tray.getName(),
                             tray.getProduct().getMasterPrice(),
                             tray.getProduct().getPrice()));
        }


        /**
         * Buy-now click, tagged with the product-list context.
         */
        public static void trackProductSelect(Machine machine, Tray tray) {
            Tracker.getInstance().track(new ProductInteractionEvent
                    .BuyNowClickEvent(
                    machine.getEntity().getId(),
                    ProductInteractionEvent.ProductScreenContext.PRODUCT_LIST,
                    tray.getProduct().getProductid(),
                    tray.getProduct().getName(),
                    tray.getName().substring(0,1),
                    tray.getName(),
                    tray.getProduct().getMasterPrice(),
                    tray.getProduct().getPrice()));
        }

        /**
         * Info click, tagged with the product-info context.
         */
        public static void trackProductInfo(Machine machine, Tray tray) {
            Tracker.getInstance().track(new ProductInteractionEvent
                    .ProductInfoClickEvent(
                    machine.getEntity().getId(),
                    ProductInteractionEvent.ProductScreenContext.PRODUCT_INFO,
                    tray.getProduct().getProductid(),
                    tray.getProduct().getName(),
                    tray.getName().substring(0,1),
                    tray.getName(),
                    tray.getProduct().getMasterPrice(),
                    tray.getProduct().getPrice()));
        }

    }

    /**
     * Both methods send a DoorEvent whose connectivity is OFFLINE only for an offline connection
     * mode. A hybrid machine is reported ONLINE here, while the common payload's app mode calls it
     * offline.
     */
    public static class MachineEvents {

        /**
         * Sends the same event as logMachineEvent with LOW_BALANCE as the status.
         */
        public static void logLowBalance(Machine machine) {
            Tracker.getInstance().track( new MachineInteractionEvent
                    .DoorEvent(machine.getEntity().getId(),
                    MachineInteractionEvent.MachineEventStatus.LOW_BALANCE,
                    machine.getConnectionMode().isOffline() ?
                            MachineInteractionEvent.ConnectivityState.OFFLINE :
                            MachineInteractionEvent.ConnectivityState.ONLINE));
        }


        public static void logMachineEvent(Machine machine, MachineInteractionEvent.MachineEventStatus status) {
            Tracker.getInstance().track(new MachineInteractionEvent
                    .DoorEvent(machine.getEntity().getId(),
                    status,
                    machine.getConnectionMode().isOffline() ?
                            MachineInteractionEvent.ConnectivityState.OFFLINE :
                            MachineInteractionEvent.ConnectivityState.ONLINE));
        }
    }

    public static class FilterEvents {

        /**
         * The step is sent as its toString() value in lower case, after the label.
         */
        public static void trackEventAction(String label, OnBoardingEvent.OnBoardingStep stepType) {
            Tracker.getInstance().track(new OnBoardingEvent.LoginEvent(label, stepType.toString().toLowerCase() ));
        }
    }


    /**
     * Each method wraps a connection status in a different event type for one stage of reaching a
     * machine: socket, proximity, BLE, Wi-Fi or QR scan.
     */
    public static class FeedbackEvents {

        /**
         * Adds the machine connection's address, so the machine must already have a connection.
         */
        public static void trackMachineEvent(Machine machine, ConnectionEvent.ConnectionStatus connectionStatus) {
            Tracker
                    .getInstance()
                    .track(new ConnectionEvent.SocketConnectionEvent(connectionStatus, machine.getConnection().getAddress()));
        }


        public static void trackEvent(ConnectionEvent.ConnectionStatus connectionStatus) {
            Tracker.getInstance().track(new ConnectionEvent.ProximityEvent(connectionStatus));
        }

        /**
         * trackEventWithValue and trackEventWithLabel take the same arguments but send different
         * event types, BLE and QR scan respectively.
         */
        public static void trackEventWithValue(ConnectionEvent.ConnectionStatus connectionStatus, String label) {
            Tracker.getInstance().track(new ConnectionEvent.BleConnectionEvent(connectionStatus, label));
        }

        /**
         * Wi-Fi events carry only the status.
         */
        public static void trackEventCompleted(ConnectionEvent.ConnectionStatus status) {
            Tracker.getInstance().track(new ConnectionEvent.WifiConnectionEvent(status));
        }

        public static void trackEventWithLabel(ConnectionEvent.ConnectionStatus connectionStatus, String label) {
            Tracker.getInstance().track(new ConnectionEvent.QrScanEvent(connectionStatus, label));
        }
    }
    /**
     * Screen events pair a ScreenType with a ScreenAction. The same pair can go out as different
     * event classes, so the method called decides which event is recorded.
     */
    public static class ScreenEvents {

        /**
         * screenName must be a class name, which is resolved through screenForClassName. Every
         * such view is sent as a ProductListScreenEvent, whatever screen type the name resolves
         * to.
         */
        public static void trackScreenView(String screenName, ScreenViewEvent.ScreenAction screenAction, ScreenViewEvent.ScreenState screenState) {
            Tracker.getInstance().track(new ScreenViewEvent.ProductListScreenEvent(screenForClassName(screenName),
                    screenAction, screenState));
        }
        /**
         * Sends splash with the launcher action as an OnBoardingReferrerEvent. trackLauncherOpen
         * and trackSplashLaunch send the same type and action as a LoginReferrerEvent and a
         * SplashScreenEvent.
         */
        public static void trackSplashScreen(){
            Tracker.getInstance().track(new ScreenViewEvent.OnBoardingReferrerEvent(ScreenViewEvent.ScreenType.SPLASH,ScreenViewEvent.ScreenAction.LAUNCHER));
        }
        public static void trackScanClick(ScreenViewEvent.ScreenType screenType){
            Tracker.getInstance().track(new ScreenViewEvent.QrScanScreenEvent(screenType,ScreenViewEvent.ScreenAction.SCAN_BUTTON_CLICK));
        }
        /**
         * Skip and continue on the onboarding screen both go out as a LoginReferrerEvent and
         * differ only in the action.
         */
        public static void trackOnBoardingSkip(){
            Tracker.getInstance().track(new ScreenViewEvent.LoginReferrerEvent(ScreenViewEvent.ScreenType.ON_BOARDING, ScreenViewEvent.ScreenAction.SKIP_BTN_CLICKED));
        }
        public static void trackOnBoardingContinue(){
            Tracker.getInstance().track(new ScreenViewEvent.LoginReferrerEvent(ScreenViewEvent.ScreenType.ON_BOARDING, ScreenViewEvent.ScreenAction.CONTINUE_BTN_CLICKED));
        }
        public static void trackLauncherOpen(){
            Tracker.getInstance().track(new ScreenViewEvent.LoginReferrerEvent(ScreenViewEvent.ScreenType.SPLASH, ScreenViewEvent.ScreenAction.LAUNCHER));
        }
        /**
         * Demo OK is tied to the product-list screen, while trackDemoGotIt below uses the demo
         * screen.
         */
        public static void trackDemoOk(){
            Tracker.getInstance().track(new ScreenViewEvent.OnBoardingReferrerEvent(ScreenViewEvent.ScreenType.PRODUCT_LIST, ScreenViewEvent.ScreenAction.DEMO_OK_CLICKED));
        }
        /**
         * A list item click on the product list is sent as a ProductInfoScreenEvent.
         */
        public static void trackListItemClick(){
            Tracker.getInstance().track(new ScreenViewEvent.ProductInfoScreenEvent(ScreenViewEvent.ScreenType.PRODUCT_LIST, ScreenViewEvent.ScreenAction.LIST_ITEM_CLICKED));
        }
        public static void trackDemoGotIt(){
            Tracker.getInstance().track(new ScreenViewEvent.OnBoardingReferrerEvent(ScreenViewEvent.ScreenType.DEMO_SCREEN, ScreenViewEvent.ScreenAction.DEMO_GOTIT_CLICKED));
        }
        public static void trackSplashLaunch(){
            Tracker.getInstance().track(new ScreenViewEvent.SplashScreenEvent(ScreenViewEvent.ScreenType.SPLASH, ScreenViewEvent.ScreenAction.LAUNCHER));
        }
        /**
         * The product-list launch is sent as a ThankYouScreenEvent with the PRODUCT_LIST type.
         */
        public static void trackProductListLaunch(){
            Tracker.getInstance().track(new ScreenViewEvent.ThankYouScreenEvent(ScreenViewEvent.ScreenType.PRODUCT_LIST, ScreenViewEvent.ScreenAction.LAUNCHER));
        }

    }

}
