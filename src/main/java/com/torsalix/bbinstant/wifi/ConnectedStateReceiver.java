package com.torsalix.bbinstant.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import io.reactivex.ObservableEmitter;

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
            // networkId starts at -1, so nothing is emitted until connectBlocking
            // has stored an id.
            if (connector.networkId != -1
                    && current.getNetworkId() == connector.networkId && !emitter.isDisposed()) {
                connector.bindToWifiNetwork();
                try {
                    // Gives the process-default binding time to apply before subscribers use the
                    // network.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                emitter.onNext(true);
            }
        }
    }
}
