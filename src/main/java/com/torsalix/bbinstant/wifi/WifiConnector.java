/*
 * Joins a named Wi-Fi network, watches scans and steers which network the process uses by default,
 * as a lazily built singleton around WifiManager and ConnectivityManager. connect either binds at
 * once when already on the network or registers a ConnectedStateReceiver and calls
 * connectBlocking, which reuses or adds a saved configuration and records its networkId; the
 * receiver emits true once that id is associated. networkId and wifiCallback are the shared state,
 * and forget uses both to undo a join before dropping the singleton.
 */
package com.torsalix.bbinstant.wifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.torsalix.bbinstant.App;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

public class WifiConnector {

    private static WifiConnector instance;
    /**
     * Application context, so the long-lived singleton holds no activity.
     */
    private Context appContext;
    private boolean networkBound;
    /**
     * At most one Wi-Fi callback is registered at a time through this field; a non-null value also
     * tells forget there is a binding to undo.
     */
    private ConnectivityManager.NetworkCallback wifiCallback;

    private WifiConnector(Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Package-private so both broadcast receivers read connection and scan data through it.
     */
    WifiManager wifiManager;
    /**
     * Cleared by connect and set by connectBlocking; the -1 checks elsewhere match the value
     * addNetwork returns on failure.
     */
    int networkId = -1;

    /**
     * Looks the live connection's network id up among saved configurations and returns that
     * entry's SSID, still in its quotes; null when there is no connection info, no saved list or
     * no match.
     */
    private String getConnectedSsid(WifiInfo wInfo) {

        if (wInfo == null) {
            return null;
        }

        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return null;
        }

        for (WifiConfiguration network : networks) {
            if (network.networkId == wInfo.getNetworkId()) {
                return network.SSID;
            }
        }

        return null;
    }

    /**
     * Comparison ignores case, so upper- and lower-case hex forms of one BSSID match; an empty
     * list gives false.
     */
    private boolean containsBssid(List<ScanResult> results, String bssid) {
        for (ScanResult res : results) {
            if (res.BSSID.equalsIgnoreCase(bssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The capabilities string picks the security setup: "OPEN" in any case means no key
     * management, "WEP" only in that exact case fills key slot 0, "WPA/WPA2 PSK" after trimming
     * and in any case gets the full WPA and RSN cipher set, and anything else sets only the
     * pre-shared key. For example " wpa/wpa2 psk " takes the WPA branch, while "wep" falls through
     * to the pre-shared-key branch.
     */
    private WifiConfiguration buildConfiguration(String newSSID, String newPass,
                                                 String capabilities) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration expects the SSID and keys wrapped in double quotes
        wifiConfig.SSID = "\"" + newSSID + "\"";

        if (capabilities.equalsIgnoreCase("OPEN")) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (capabilities.equals("WEP")) {
            wifiConfig.wepKeys[0] = "\"" + newPass + "\"";
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        } else if ("WPA/WPA2 PSK".equalsIgnoreCase(capabilities.trim())) {
            wifiConfig.preSharedKey = "\"" + newPass + "\"";

            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        } else {
            wifiConfig.preSharedKey = "\"" + newPass + "\"";
        }

        return wifiConfig;
    }

    /**
     * Strips every quote from each saved SSID and then compares exactly, so "Cafe" matches a saved
     * "\"Cafe\"" but not "\"cafe\""; a null list gives null.
     */
    private WifiConfiguration findConfiguredNetwork(String SSID) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (SSID.equals(config.SSID.replaceAll("\"", ""))) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Asynchronous: the process default moves to Wi-Fi only when onAvailable fires, and each call
     * registers a new callback in place of the previous one.
     */
    final void bindToWifiNetwork() {
        // Any exception from the system calls is printed and not passed on to the caller.
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    appContext.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                if (wifiCallback != null) {
                    ConnectivityManager.NetworkCallback previous = wifiCallback;
                    wifiCallback = null;
                    cm.unregisterNetworkCallback(previous);
                }
                wifiCallback = new ConnectivityManager.NetworkCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onAvailable(Network network) {
                        // From here new sockets anywhere in the process go over this Wi-Fi
                        // network.
                        ConnectivityManager.setProcessDefaultNetwork(network);
                        networkBound = true;
                    }
                };
                // registerNetworkCallback only listens, so onAvailable can fire for any Wi-Fi
                // network the system reports, not just the one in networkId.
                cm.registerNetworkCallback(builder.build(), wifiCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on first use with the application's context, and again after forget clears the field.
     */
    public static WifiConnector getInstance() {
        if (instance == null) {
            instance = new WifiConnector(App.getInstance().getApplicationContext());
        }
        return instance;
    }

    public Observable<Boolean> connect(String ssid, String password, String capabilities) {
        // Each subscription repeats the whole join; nothing here completes the stream, so
        // subscribers see true or an error.
        return Observable.create(emitter -> {
            if (isConnectedTo(ssid)) {
                bindToWifiNetwork();
                // The two-second pause blocks the subscribing thread; an interrupt here becomes
                // the stream's error, since create lets the lambda throw.
                Thread.sleep(2000);
                emitter.onNext(true);
                return;
            }
            // Cleared first, so a broadcast for a network joined before cannot match.
            networkId = -1;
            // Registered before joining, so state broadcasts sent while connectBlocking runs are
            // not missed.
            BroadcastReceiver receiver = new ConnectedStateReceiver(WifiConnector.this, emitter);
            App.getInstance().getAppContext()
                    .registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

            // connectBlocking runs on the subscribing thread and blocks it for at least two
            // seconds.
            if (!connectBlocking(ssid, password, capabilities) && !emitter.isDisposed()) {
                emitter.onError(new Exception());
            }

            // If onError already fired, RxJava runs this cancellable at once on the disposed
            // emitter, so the receiver is unregistered after a failed join too.
            emitter.setCancellable(() -> {
                App.getInstance().getAppContext().unregisterReceiver(receiver);
            });
        });
    }

    /**
     * Never returns null: no match gives "", which equals only an empty ssid in isCurrentNetwork.
     */
    private String getCurrentSsid() {
        String ssid = getConnectedSsid(wifiManager.getConnectionInfo());
        if (ssid == null) {
            ssid = "";
        }
        return ssid;
    }

    /**
     * Uses the saved configuration's name with quotes removed, case-sensitive; a saved "\"Cafe\""
     * matches "Cafe", and a null ssid gives false.
     */
    public boolean isCurrentNetwork(String ssid) {
        String currentSSid = getCurrentSsid();
        return (currentSSid.replaceAll("\"", ""))
                .equals(ssid);
    }

    /**
     * Whether the device is joined to the Wi-Fi network named ssid right now (the SSID of the live
     * connection, without its quotes).
     */
    public boolean isNetworkAvailable(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return ssid != null && info != null && info.getSSID() != null
                && ssid.equals(info.getSSID().replaceAll("\"", ""));
    }

    /**
     * Clears the Wi-Fi binding, then moves the process default to a cellular network once one
     * becomes available.
     */
    private void unbindNetwork() {
        ConnectivityManager cm = (ConnectivityManager)
                appContext.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (wifiCallback != null) {
                ConnectivityManager.NetworkCallback previous = wifiCallback;
                wifiCallback = null;
                cm.unregisterNetworkCallback(previous);
            }
            // Cleared before the cellular callback fires, so in between new sockets use the
            // system's default network.
            ConnectivityManager.setProcessDefaultNetwork(null);
            networkBound = false;
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // Not kept in wifiCallback; it unregisters itself after its first onAvailable, so it
            // binds once, and stays registered while no cellular network appears.
            cm.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onAvailable(Network network) {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                    cm.unregisterNetworkCallback(this);
                }
            });
        }
    }

    public void disconnect() {
        // Drops only the association; the saved configuration, networkId and any binding stay.
        wifiManager.disconnect();
    }

    public boolean isConnectedTo(String ssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        boolean connected = false;
        if (wifiInfo != null && ssid != null) {
            // Integer.MIN_VALUE matches no network id, so an ssid with no saved configuration
            // gives false.
            int net = Integer.MIN_VALUE;
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks != null) {
                for (WifiConfiguration config : configuredNetworks) {
                    if (!TextUtils.isEmpty(config.SSID)) {
                        if (ssid.equals(config.SSID.replaceAll("\"", ""))) {
                            net = config.networkId;
                            break;
                        }
                    }
                }
            }
            connected = wifiManager.getConnectionInfo().getNetworkId() == net;
        }
        return connected;
    }

    /**
     * One scan; true when any result's BSSID equals bssid ignoring case.
     */
    public Observable<Boolean> isNetworkVisible(String bssid) {
        return scanNetworks().map(scanResults -> containsBssid(scanResults, bssid));
    }

    public void forget() {
        try {
            // networkId is set both when connectBlocking adds a configuration and when it reuses
            // an existing saved one, so in either case that saved network is removed here.
            if (networkId != -1) {
                wifiManager.disableNetwork(networkId);
                wifiManager.removeNetwork(networkId);
                wifiManager.saveConfiguration();
                unbindNetwork();
            } else if (wifiCallback != null) {
                unbindNetwork();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failure, so the next getInstance builds a fresh connector with
        // networkId -1.
        instance = null;
    }

    /**
     * Returns whether Wi-Fi accepted the enable request, not whether the device has joined;
     * ConnectedStateReceiver reports that later.
     */
    public boolean connectBlocking(String SSID, String password, String capabilities) {
        if (!wifiManager.isWifiEnabled()) {
            // The result is ignored; the ping loop below waits for the supplicant to come up.
            wifiManager.setWifiEnabled(true);
        }

        // Loops with no upper bound until the supplicant answers or the thread is interrupted.
        while (!wifiManager.pingSupplicant()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag before giving up.
                Thread.currentThread().interrupt();
                return false;
            }
        }

        try {
            // A fixed two-second settle after the supplicant answers; an interrupt here is printed
            // and the join goes on.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        WifiConfiguration conf = findConfiguredNetwork(SSID);
        // An existing saved network is enabled as it is, so password and capabilities are not used
        // in that case.
        if (conf != null) {
            networkId = conf.networkId;
            // The second argument true disables all other saved networks so the device moves to
            // this one.
            return wifiManager.enableNetwork(networkId, true);
        }

        conf = buildConfiguration(SSID, password, capabilities);
        int id = wifiManager.addNetwork(conf);
        // addNetwork returns -1 when the configuration is rejected, and networkId then keeps its
        // earlier value.
        if (id != -1) {
            networkId = id;
            return wifiManager.enableNetwork(id, true);
        }
        return false;
    }

    /**
     * Emits at most one list, fresh or cached, and take(1) then completes the stream, which
     * disposes the emitter and unregisters the receiver.
     */
    public Observable<List<ScanResult>> scanNetworks() {
        // Receiver and cancellable are set up before startScan, so a broadcast arriving quickly is
        // caught and disposal always has something to unregister.
        return Observable.create((ObservableOnSubscribe<List<ScanResult>>) emitter -> {
            BroadcastReceiver receiver = new ScanResultReceiver(WifiConnector.this, emitter);
            App.getInstance().getAppContext()
                    .registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            emitter.setCancellable(() -> {
                App.getInstance().getAppContext().unregisterReceiver(receiver);
            });

            // When a scan cannot start, the cached results are emitted at once instead of waiting
            // for a broadcast.
            if (!wifiManager.startScan()) {
                try {
                    List<ScanResult> results = wifiManager.getScanResults();
                    if (!emitter.isDisposed()) {
                        emitter.onNext(results);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).take(1);
    }
}
