package com.torsalix.bbinstant.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Emits true on the given emitter once the supplicant reports the connection that WifiConnector
 * last enabled.
 */
class ConnectedStateReceiver extends BroadcastReceiver {

    final WifiConnector connector;
    final ObservableEmitter<Boolean> emitter;

    ConnectedStateReceiver(WifiConnector connector, ObservableEmitter<Boolean> emitter) {
        this.connector = connector;
        this.emitter = emitter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the live connection on every broadcast; the intent extras are not used.
        WifiInfo current = connector.wifiManager.getConnectionInfo();

        if (current == null) {
            return;
        }
        if (current.getSupplicantState() == SupplicantState.ASSOCIATED ||
                current.getSupplicantState() == SupplicantState.COMPLETED) {
            // networkId is -1 from the start of a join, so nothing is emitted until connectBlocking
            // has stored the new id.
            if (connector.networkId != -1
                    && current.getNetworkId() == connector.networkId && !emitter.isDisposed()) {
                connector.bindToWifiNetwork();
                // Gives the process-default binding time to apply before subscribers use the
                // network, without holding the main thread that delivers this broadcast.
                Schedulers.computation().scheduleDirect(() -> emitter.onNext(true), 2, TimeUnit.SECONDS);
            }
        }
    }
}
