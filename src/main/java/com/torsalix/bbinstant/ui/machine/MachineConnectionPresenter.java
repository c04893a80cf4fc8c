/*
 * Drives the machine screen: it takes a location from the recent-location cache, connects to one
 * of its machines through BaseMachine, shows that machine's tray groups, and then either probes
 * for the machine's wifi network or asks straight away for offline mode through service discovery.
 * Replies from three streams opened in subscribeReplies (connection states, ReplyBus and
 * BleCommandCache) update door state, trigger reconnects and build the checkout list. Selecting a
 * tray checks the payment type, then dispatches directly or pays through WalletManager first,
 * depending on the connection mode. The connecting flag gates connect progress and every automatic
 * wifi retry or reconnect path. release drops all subscriptions, and subscribeReplies creates a
 * new composite.
 */
package com.torsalix.bbinstant.ui.machine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.analytics.tracking.RequestBuilder;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.connection.BaseMachine;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.core.offers.OfferRepository;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.core.payments.repository.ResultCallback;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;
import com.torsalix.bbinstant.analytics.events.MachineInteractionEvent;
import com.torsalix.bbinstant.common.device.ble.BleCommandCache;
import com.torsalix.bbinstant.socket.ConnectionStateBus;
import com.torsalix.bbinstant.socket.ReplyBus;
import com.torsalix.bbinstant.socket.reply.CountedReply;
import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.model.BusyReply;
import com.torsalix.bbinstant.socket.reply.model.ClosedReply;
import com.torsalix.bbinstant.socket.reply.model.FreeReply;
import com.torsalix.bbinstant.socket.reply.model.MachineUnavailableReply;
import com.torsalix.bbinstant.socket.reply.model.MessageUndeliveredReply;
import com.torsalix.bbinstant.socket.reply.model.OpenReply;
import com.torsalix.bbinstant.socket.reply.model.OrderAckReply;
import com.torsalix.bbinstant.socket.reply.model.RequestRetryReply;
import com.torsalix.bbinstant.socket.reply.model.TimeExpiredReply;
import com.torsalix.bbinstant.wifi.WifiConnector;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.wallet.error.PaymentException.InsufficientBalanceException;
import com.torsalix.bbinstant.rx.RetryWithDelay;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.WalletPrefs;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.location_search.LocationSearchActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MachineConnectionPresenter implements MachinePresenter {

    /**
     * Follows BaseMachine.getAttemptStatus and is replaced on every connectMachine call.
     */
    Disposable machineInitDisposable;
    /**
     * Set after a dispatch starts and cleared by each handled reply, a false dispatch result or a
     * machine error; it only decides whether a BusyReply is logged.
     */
    private boolean awaitingPurchase;
    private MachineView view;
    /**
     * machine is the entity last passed to connectMachine, while machineSession is the session
     * from a successful connect and stays null until the first one succeeds.
     */
    private MachineEntity machine;
    private Machine machineSession;
    /**
     * Keyed by tray row letter; filled in onTraysLoaded and read by buildCheckoutList to map reply
     * keys to trays.
     */
    private HashMap<String, List<Tray>> trayMap;

    private Tray selectedTray;
    private Location location;

    private Disposable statusDisposable;
    private Disposable eventDisposable;
    private Disposable sessionDisposable;
    private Disposable eventSourceDisposable;
    private Disposable offersDisposable;
    private Disposable wifiDisposable;
    private Disposable wifiRetryDisposable;
    private Disposable machineConnectDisposable;

    private CompositeDisposable compositeDisposable;

    /**
     * Receives the order id from OrderAckReply and is handed to the view together with the
     * checkout list.
     */
    private SelectedOption orderIdHolder = new SelectedOption();
    /**
     * True only when onCreate finds the requested machine id at the location; connectToLocation
     * resets it to false.
     */
    private boolean connecting;

    public MachineConnectionPresenter(MachineView view) {
        this.view = view;
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Mode 0 or 1 shows CONNECTING and any other value shows NOT_CONNECTED; nothing is shown at
     * all unless connecting is set.
     */
    private void setConnectProgress(int mode) {
        if (this.connecting) {
            view.showWifiProgress(mode);
            view.showConnectionState(mode == 0 || mode == 1 ? ConnectionState.CONNECTING : ConnectionState.NOT_CONNECTED);
        }
    }

    private void connectToLocation(Location location) {
        // Clearing connecting here means a location-level connect never starts automatic wifi
        // retries or reconnects.
        connecting = false;
        connectToMachine(location, null);
    }


    private void connectToMachine(Location location, MachineEntity machine) {
        // Pending connect, session and wifi work is cancelled before the guard, so a location with
        // no machines still stops the earlier connect.
        RxUtils.disposeAll(machineConnectDisposable, sessionDisposable, wifiDisposable);
        if (location == null || location.getMachines() == null || location.getMachines().size() <= 0)
            return;

        this.location = location;
        LocationCache.getInstance().addRecentLocation(location);
        // A requested machine is highlighted at its list position; indexOf returns -1 when the
        // entity is not in the list, and the view then falls back to position 0.
        if (machine != null) {
            connectMachine(machine);
            int index = location.getMachines().indexOf(machine);
            view.showNearbyLocation(location, index < 0 ? 0 : index);
        } else {
            connectMachine(location.getMachines().get(0));
            view.setLocation(location);
        }
        // The offers stream is replaced for the new location; only offers with activation details
        // reach the view.
        RxUtils.disposeAll(offersDisposable);
        offersDisposable = OfferRepository.getInstance().getOffersForLocation(location.getId())
                .compose(RxUtils.observableComputationToMain())
                .subscribe(this::showOffer, Throwable::printStackTrace);

    }

    /**
     * Runs when a connect succeeds and on retry. An offline session that fails checkAvailability
     * shows the matching dialog, is replaced by BaseMachine.create of the same entity, and the
     * stored wifi is forgotten; the tray subscription then starts on whichever session was kept.
     */
    private void applyMachine(Machine machine) {
        RequestBuilder.getInstance().setLocation(location);
        RequestBuilder.getInstance().setMachine(machine);
        if (machine.getConnectionMode().isOffline()) {
            int error = checkAvailability();
            if (error != 0) {
                showSwitchErrorDialog(error);
                machine = BaseMachine.create(machine.getEntity());
                WifiConnector.getInstance().forget();
            }
        }

        WalletManager.getInstance().loadEntityInBackground(location.getId());
        machineSession = machine;
        subscribeStateUpdates();
    }


    /**
     * Only the first session emitted within 25 seconds is used; a timeout or error goes to
     * onConnectError, which switches to screen state 3.
     */
    private void connectMachine(MachineEntity machine) {
        if (machineSession != null) machineSession.isConnected();
        view.showConnectionState(ConnectionState.NOT_CONNECTED);
        this.machine = machine;
        view.setScreenState(1);
        RxUtils.disposeAll(machineConnectDisposable, wifiDisposable);
        machineConnectDisposable = BaseMachine
                .connect(machine)
                .take(1).timeout(25, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applyMachine, this::onConnectError);

        RxUtils.disposeAll(machineInitDisposable);
        machineInitDisposable = BaseMachine.getAttemptStatus()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setConnectProgress, Throwable::printStackTrace);
    }


    private void showOffer(OfferData offerData) {
        if (offerData.getActivationDetails() != null && !offerData.getActivationDetails().isEmpty())
            view.showOffer(offerData);
    }


    /**
     * Handles BleCommandCache replies. Unlike handleSessionEvent, a ClosedReply here also closes
     * the session's connection and always shows the purchase dialog. awaitingPurchase is cleared
     * after every reply, whatever its type.
     */
    private void handleMachineEvent(Reply reply) {
        if (reply instanceof TimeExpiredReply) {
            ScreenTracking.MachineEvents.logMachineEvent(machineSession, MachineInteractionEvent.MachineEventStatus.EXPIRED);
        }

        if (reply instanceof OpenReply) {
            view.showDoorOpened();
        }

        if (reply instanceof BusyReply) {
            Toast.makeText(App.getInstance(), "Please wait for your turn", Toast.LENGTH_SHORT).show();
            view.hideProgress();
            if (awaitingPurchase) {
                ScreenTracking.MachineEvents.logMachineEvent(machineSession, MachineInteractionEvent.MachineEventStatus.BUSY);
            }
        }
        if (reply instanceof FreeReply) {
            Toast.makeText(App.getInstance(), "Machine is Available", Toast.LENGTH_SHORT).show();
        }

        if (reply instanceof ClosedReply) {
            view.showDoorClosed();
            machineSession.getConnection().close();
            view.showDialog(createPurchaseDialog());
        }

        awaitingPurchase = false;
    }


    /**
     * Handles ReplyBus replies. Every check is a separate if, so a reply that is an instance of
     * several of these types runs each matching branch.
     */
    private void handleSessionEvent(Reply reply) {
        if (reply instanceof TimeExpiredReply) {
            ScreenTracking.MachineEvents.logMachineEvent(machineSession, MachineInteractionEvent.MachineEventStatus.EXPIRED);
        }

        // The server asked for a retry, so the whole connect sequence runs again on the current
        // session's entity.
        if (reply instanceof RequestRetryReply) {
            connectMachine(machineSession.getEntity());
        }

        if (reply instanceof OpenReply) {
            view.showDoorOpened();
        }

        if (reply instanceof BusyReply) {
            Toast.makeText(App.getInstance(), "Please wait for your turn", Toast.LENGTH_SHORT).show();
            view.hideProgress();
            if (awaitingPurchase) {
                ScreenTracking.MachineEvents.logMachineEvent(machineSession, MachineInteractionEvent.MachineEventStatus.BUSY);
            }

        }
        if (reply instanceof FreeReply) {
            Toast.makeText(App.getInstance(), "Machine is Available", Toast.LENGTH_SHORT).show();
        }

        if (reply instanceof MessageUndeliveredReply) {
            view.hideProgress();
            view.showConnectionState(ConnectionState.NOT_CONNECTED);
            view.setBuyEnabled(false);
            // A reconnect starts only if the wallet passes checkAvailability and the screen was
            // opened for a specific machine.
            if (checkAvailability() == 0 && connecting) {
                connectMachine(machine);
            }

        }
        if (reply instanceof MachineUnavailableReply) {
            view.showConnectionState(ConnectionState.NOT_CONNECTED);
            view.setBuyEnabled(false);
            if (checkAvailability() == 0 && connecting) {
                connectMachine(machine);
            }
        }
        // The per-slot counts become the checkout list shown with totals.
        if (reply instanceof CountedReply) {
            buildCheckoutList((CountedReply) reply);
        }

        if (reply instanceof ClosedReply) {
            // The purchase dialog is shown here only for offline sessions; the closed step and the wallet
            // are refreshed in every mode.
            if (machineSession.getConnectionMode().isOffline())
                view.showDialog(createPurchaseDialog());
            view.showDoorClosed();
            WalletManager.getInstance().loadEntityInBackground(location.getId());
        }

        if (reply instanceof OrderAckReply) {
            String orderId = ((OrderAckReply) reply).getOrderId();
            orderIdHolder.setValue(orderId);
        }

        awaitingPurchase = false;
    }

    /**
     * Example: counts {"A2": 3} with trayMap "A" holding trays picks trays.get(1) and sets its
     * checkout quantity to 3; a price of "20" gives grandTotal 60 and netQty 3. Unknown rows and
     * non-numeric slots are skipped; any exception, such as a slot past the end of the row, is
     * caught by the outer try and no list is shown.
     */
    private void buildCheckoutList(CountedReply countedReply) {
        try {
            List<Product> productList = new ArrayList<Product>();
            Map<String, Integer> map = countedReply.getCounts();
            Set<String> keySet = map.keySet();
            int netQty = 0;

            // keys are a tray row letter followed by a 1-based slot number
            for (String key : keySet) {
                List<Tray> trays = trayMap.get("" + key.charAt(0));
                if (trays == null) continue;

                int index = -1;
                try {
                    index = Integer.parseInt(key.substring(1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A parse failure leaves -1 and skips the key; slot 0 passes this check and makes
                // trays.get(-1) throw.
                if (index < 0) continue;
                Tray tray = trays.get(index - 1);
                tray.getProduct().setCheckoutQty(map.get(key));
                productList.add(tray.getProduct());
                netQty += map.get(key);
            }
            int grandTotal = 0;
            boolean hasCheckout = false;
            for (Product p : productList) {
                if (p.getCheckoutQty() > 0) {
                    // A price that does not parse to a positive number adds nothing to the total,
                    // but the product still counts as checked out.
                    int price = FormatUtils.parseIntOrMin(p.getPrice());
                    if (price > 0)
                        grandTotal += price * p.getCheckoutQty();
                    hasCheckout = true;
                }
            }

            // With no matched keys, the selected tray is shown with quantity 1 and its own price,
            // while netQty stays 0.
            if (productList.size() == 0) {
                selectedTray.getProduct().setCheckoutQty(1);
                productList.add(selectedTray.getProduct());
                grandTotal = FormatUtils.parseIntOrDefault(selectedTray.getProduct().getPrice(), 0);
            }

            view.showProductList(productList, "" + grandTotal, "" + netQty, hasCheckout, orderIdHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a toast; a wifi rejoin is attempted only when connecting.
     */
    private void onConnectionFailed(Throwable ignored) {
        Toast.makeText(view.getContext(), "Connection Failed", Toast.LENGTH_SHORT).show();
        if (connecting) {
            retryWifiConnect();
        }
    }

    /**
     * Shows the trays and picks placeholder or product mode. When not connecting, not on wifi and
     * not in placeholder mode, it checks for 10 seconds whether the machine's SSID is visible, and
     * only a visible network leads to an offline request, with errors dropped. In all other cases
     * offline mode is requested directly.
     */
    private void onTraysLoaded(HashMap<String, List<Tray>> trayMap) {
        this.trayMap = trayMap;
        view.setScreenState(2);
        view.showTrays(trayMap);
        view.setTrayMode(machineSession.getConnectionMode().isPlaceholderMode() ? TrayAdapter.MODE_PLACEHOLDER : TrayAdapter.MODE_PRODUCTS);
        RxUtils.disposeAll(wifiDisposable);
        if (!connecting && !machineSession.isOnWifi() && !machineSession.getConnectionMode().isPlaceholderMode()) {
            ScreenTracking.FeedbackEvents.trackEvent(ConnectionEvent.ConnectionStatus.ATTEMPT);
            wifiDisposable = WifiConnector.getInstance().isNetworkVisible(machineSession.getEntity().getWifissid())
                    .timeout(10, TimeUnit.SECONDS)
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(this::onOfflineResult, this::ignoreError);

        } else {
            requestOfflineMode();
        }

    }

    /**
     * The boolean emitted by observeConnection becomes the buy-enabled state.
     */
    private void updateConnected(boolean loading) {
        view.showConnectionState(machineSession.getConnectionMode().isOffline() ? ConnectionState.OFFLINE_CONNECTED : ConnectionState.CONNECTED);
        view.setBuyEnabled(loading);
    }


    private void showSwitchErrorDialog(int errorCode) {
        BottomSheetDialog dialog;
        View dialogView;

        // Code 2 fills the shared layout with the ZETASODEXO-not-supported texts, code 1 keeps the
        // layout's own texts, and any other code shows nothing.
        switch (errorCode) {
            case 2:
                dialog = new BottomSheetDialog(this.view.getContext());
                dialogView = LayoutInflater.from(this.view.getContext()).inflate(R.layout.dialog_offline_switch_error, null);
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
                ((TextView) dialogView.findViewById(R.id.text_title)).setText(R.string.title_sodexo_not_supported);
                ((TextView) dialogView.findViewById(R.id.text_description)).setText(R.string.content_sodexo_not_supported);
                break;

            case 1:
                dialog = new BottomSheetDialog(this.view.getContext());
                dialogView = LayoutInflater.from(this.view.getContext()).inflate(R.layout.dialog_offline_switch_error, null);
                dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> dialog.dismiss());
                break;

            default:
                return;
        }
        dialog.setContentView(dialogView);
        this.view.showDialog(dialog);

    }


    /**
     * Logs success, then waits for the session's first connection value through RetryWithDelay(3,
     * 100, ...) and a 10-second timeout; the value enables buying, and a failure goes to
     * onConnectionFailed.
     */
    private void startOfflineSwitch(boolean isOfflineVisible) {
        ScreenTracking.FeedbackEvents.trackMachineEvent(machineSession, ConnectionEvent.ConnectionStatus.SUCCESS);
        compositeDisposable.add(machineSession.observeConnection().take(1)
                .retryWhen(new RetryWithDelay(3, 100, TimeUnit.MICROSECONDS))
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(this::updateConnected, this::onConnectionFailed));
    }


    private void onOfflineFailure(Throwable ignored) {
        ScreenTracking.FeedbackEvents.trackMachineEvent(machineSession, ConnectionEvent.ConnectionStatus.FAIL);
    }


    /**
     * The request context is reset to the current location and to the previous session, which may
     * be null.
     */
    private void onConnectError(Throwable t) {
        RequestBuilder.getInstance().setLocation(location);
        RequestBuilder.getInstance().setMachine(machineSession);
        view.setScreenState(3);
    }


    /**
     * Either outcome is tracked, but only a visible network continues to the offline request.
     */
    private void onOfflineResult(boolean isOfflineVisible) {
        ScreenTracking.FeedbackEvents.trackEvent(isOfflineVisible ? ConnectionEvent.ConnectionStatus.SUCCESS : ConnectionEvent.ConnectionStatus.FAIL);
        if (isOfflineVisible) {
            requestOfflineMode();
        }
    }

    private void ignoreError(Throwable ignored) {

    }

    /**
     * A false result means no request went out, so the purchase is no longer awaited.
     */
    private void onPurchaseResult(boolean requestSent) {
        if (!requestSent) {
            awaitingPurchase = false;
        }
    }

    /**
     * After a dispatch error or timeout, progress is hidden and, when connecting, the machine's
     * wifi is joined again.
     */
    private void onMachineError(Throwable t) {
        view.hideProgress();
        awaitingPurchase = false;
        if (connecting) {
            retryWifiConnect();
        }
    }

    /**
     * A tray loading failure shows screen state 3 and marks the machine not connected.
     */
    private void onMachineSwitchError(Throwable t) {
        view.setScreenState(3);
        view.showConnectionState(ConnectionState.NOT_CONNECTED);
    }

    /**
     * Replaces any earlier tray subscription; the first tray groups emitted lead to onTraysLoaded.
     */
    private void subscribeStateUpdates() {
        RxUtils.disposeAll(sessionDisposable);
        sessionDisposable = this.machineSession.getTrayGroups()
                .compose(RxUtils.observableComputationToMain())
                .subscribe(this::onTraysLoaded, this::onMachineSwitchError);

    }

    private Dialog createPurchaseDialog() {
        return new AlertDialog.Builder(view.getContext())
                .setTitle("Thank you for your purchase")
                .setMessage("Please note that your Order Summary including your Payment details, will be available once you are viewing in the normal mode")
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss()).create();
    }

    /**
     * The first discoverServices result is passed to startOfflineSwitch after RetryWithDelay(3,
     * 100, ...) and a 10-second timeout; a failure is only tracked.
     */
    private void requestOfflineMode() {
        ScreenTracking.FeedbackEvents.trackMachineEvent(machineSession, ConnectionEvent.ConnectionStatus.ATTEMPT);
        compositeDisposable.add(machineSession.discoverServices().take(1)
                .retryWhen(new RetryWithDelay(3, 100, TimeUnit.MICROSECONDS))
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(this::startOfflineSwitch, this::onOfflineFailure));
    }


    // 0: usable, 1: minimum balance missing, 2: Sodexo wallet not usable
    private int checkAvailability() {
        // The minimum-balance check comes first, so an account that fails both checks returns 1.
        // Example: ZETASODEXO as default, wallet enabled, balance 50 and minimum 50 returns 2,
        // because an equal balance counts as too low.
        if (!WalletPrefs.getInstance().isMinBalanceAvailable()) {
            return 1;
        } else if (PaymentType.ZETASODEXO == WalletPrefs.getInstance().getDefaultPayment()
                && (!WalletPrefs.getInstance().isWalletEnabled() || WalletPrefs.getInstance().getKwik24Balance() <= WalletPrefs.getInstance().getMinBalanceRequired())) {
            return 2;
        } else
            return 0;
    }


    /**
     * Joins the machine's wifi network within 12 seconds, then runs the whole connect sequence
     * again. The subscription is also kept in the composite, so release cancels it.
     */
    private void retryWifiConnect() {
        // An earlier rejoin is disposed first, so only one rejoin is active; success restarts
        // connectMachine on the session's entity.
        RxUtils.disposeAll(wifiRetryDisposable);
        wifiRetryDisposable = WifiConnector.getInstance().connect(machineSession.getEntity().getWifiName(), machineSession.getEntity().getWifiPassword(), machineSession.getEntity().getWifiSecurityType())
                .timeout(12, TimeUnit.SECONDS)
                .compose(RxUtils.observableComputationToMain())
                .subscribe(b -> connectMachine(machineSession.getEntity()), Throwable::printStackTrace);
        compositeDisposable.add(wifiRetryDisposable);

    }

    @Override
    public void release() {
        // Drops every subscription. compositeDisposable is recreated only in subscribeReplies.
        RxUtils.disposeAll(compositeDisposable);
        // These subscriptions are held outside the composite, so they are disposed separately.
        RxUtils.disposeAll(eventSourceDisposable,statusDisposable,eventDisposable,machineConnectDisposable,sessionDisposable,wifiDisposable,offersDisposable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // Request 1111 takes no action, but the referral check still runs.
            case 1111:
                break;
            // 123 is the location-search request; on RESULT_OK the first recent location is
            // connected.
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    List<Location> recentLocations = LocationCache.getInstance().getRecentLocations();
                    connectToLocation(recentLocations.get(0));
                }
                break;
            default:
                // Other request codes return before the referral check.
                return;
        }
        view.showReferralIfNeeded();
    }


    @Override
    public void onCreate(Bundle arguments) {
        // With no recent locations there is nothing to connect to, so screen state 3 is shown.
        if (LocationCache.getInstance().getRecentLocations().isEmpty()) {
            view.setScreenState(3);
            return;
        }

        // Null arguments connect to the most recent location. Otherwise it reconnects in connecting
        // mode to the given machine id when that machine is still listed at the location.
        if (arguments == null) {
            location = LocationCache.getInstance().getRecentLocations().get(0);
            WalletManager.getInstance().loadEntityInBackground(location.getId());
            view.setLocation(location);
            connectToLocation(location);
            view.setScreenState(1);
        } else {
            String machineId = arguments.getString("machineId");
            Location location = LocationCache.getInstance().getRecentLocations().get(0);
            WalletManager.getInstance().loadEntityInBackground(location.getId());
            // If no listed machine has the id, connecting stays false and the location's first
            // machine is used instead.
            for (MachineEntity machine : location.getMachines()) {
                if (machine.getId().equals(machineId)) {
                    connecting = true;
                    connectToMachine(location, machine);
                    return;
                }
            }
            connectToLocation(location);
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        // location1 to location3 select recent entries 1 to 3; view-more opens search with request
        // 123 and returns, and any other id reconnects the current location field unchanged.
        switch (item.getItemId()) {
            case R.id.action_view_more:
                view.startActivityForResult(new Intent(view.getContext(), LocationSearchActivity.class), 123);
                return;

            case R.id.location1:
                location = LocationCache.getInstance().getRecentLocations().get(1);
                break;

            case R.id.location2:
                location = LocationCache.getInstance().getRecentLocations().get(2);
                break;

            case R.id.location3:
                location = LocationCache.getInstance().getRecentLocations().get(3);
                break;

        }
        connectToLocation(location);
    }

    @Override
    public void onTraySelected(Tray tray) {
        selectedTray = tray;
        if (!FormatUtils.matchesAny(machineSession.getEntity().getPayment_type(), "All", PaymentType.KWIK24CREDIT.getKey(), WalletManager.getInstance().getSelectedType().getKey())) {
            view.showError(new InsufficientBalanceException());
            return;
        }

        if (machineSession.getConnectionMode().isPlaceholderMode()) {
            if (WalletPrefs.getInstance().isMinBalanceAvailable()) {
                view.showProgress();
                selectedTray = tray;
                machineSession
                        .dispatchTray(tray)
                        .timeout(20, TimeUnit.SECONDS)
                        .compose(RxUtils.observableComputationToMain())
                        .subscribe(this::onPurchaseResult, this::onMachineError);
                awaitingPurchase = true;
            } else {
                return;
            }
            return;
        }

        if (machineSession.getConnectionMode().isOffline()) {
            if (WalletPrefs.getInstance().isMinBalanceAvailable()) {
                view.showProgress();
                selectedTray = tray;
                machineSession
                        .dispatchTray(tray)
                        .timeout(10, TimeUnit.SECONDS)
                        .compose(RxUtils.observableComputationToMain())
                        .subscribe(this::onPurchaseResult, this::onMachineError);
                awaitingPurchase = true;
            }
            return;
        }
        // The price string is converted with parseIntOrMin before it is charged.
        int amount = FormatUtils.parseIntOrMin(tray.getProduct().getPrice());
        WalletManager.getInstance().payAmount(amount, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paid) {
                view.showProgress();
                machineSession
                        .dispatchTray(tray)
                        .timeout(10, TimeUnit.SECONDS)
                        .compose(RxUtils.observableComputationToMain())
                        .subscribe(MachineConnectionPresenter.this::onPurchaseResult, MachineConnectionPresenter.this::onMachineError);
                awaitingPurchase = true;
            }

            @Override
            public void onError(Throwable e) {
                view.showError(e);
            }
        });


    }

    /**
     * machineId is looked up in the location. The wifi connection is dropped only when the target
     * machine uses a different network name.
     */
    @Override
    public void onMachineSelected(String machineId) {
        // Choosing the current machine's id does nothing; the wifi disconnect happens only when
        // the SSIDs differ, compared ignoring case.
        for (MachineEntity candidate : location.getMachines()) {
            if (candidate.getId().equals(machineId) && !candidate.getId().equals(machine.getId())) {
                if (!candidate.getWifissid().equalsIgnoreCase(machine.getWifissid())) {
                    WifiConnector.getInstance().disconnect();
                }
                connectMachine(candidate);
            }
        }
    }

    @Override
    public void retry() {
        // With a session, the connected machine is applied again without reconnecting; without
        // one, the view reloads the machine.
        if (machineSession != null) {
            view.setScreenState(1);
            applyMachine(machineSession);
        } else {
            view.reloadMachine();
        }
    }

    /**
     * The bus subscriptions are created here and are released only in release, so replies are
     * handled from this call until the next release.
     */
    @Override
    public void subscribeReplies() {
        // The composite is recreated here because release disposes the old one.
        compositeDisposable = new CompositeDisposable();
        statusDisposable = ConnectionStateBus.getInstance().getStates()
                .compose(RxUtils.maybeIoToMain())
                .subscribe(connectionState -> {
                    // Only disconnections are acted on; a connected state is ignored here.
                    if (!connectionState.isConnected()) {
                        view.showConnectionState(ConnectionState.NOT_CONNECTED);
                        view.setBuyEnabled(false);
                    }
                }, Throwable::printStackTrace);

        eventDisposable = ReplyBus.getInstance().getReplies()
                .compose(RxUtils.maybeIoToMain())
                .subscribe(this::handleSessionEvent, Throwable::printStackTrace);

        eventSourceDisposable = BleCommandCache.getInstance()
                .getReplies()
                .compose(RxUtils.maybeIoToMain())
                .subscribe(this::handleMachineEvent, Throwable::printStackTrace);

    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public Machine getMachine() {
        return machineSession;
    }

    @Override
    public Tray getSelectedTray() {
        return selectedTray;
    }

    /**
     * Reports the connecting flag, which is set only when the arguments name a listed machine.
     */
    @Override
    public boolean isOfflineMode() {
        return connecting;
    }

}
