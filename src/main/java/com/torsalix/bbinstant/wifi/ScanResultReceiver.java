/*
 * Forwards each scan-results broadcast to an Rx emitter as the connector's current scan list,
 * skipping disposed emitters. Any exception while reading results is printed and swallowed, so the
 * stream stays open for the next broadcast.
 */
package com.torsalix.bbinstant.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import io.reactivex.ObservableEmitter;

import java.util.List;

class ScanResultReceiver extends BroadcastReceiver {

    final WifiConnector connector;
    final ObservableEmitter<List<ScanResult>> emitter;

    ScanResultReceiver(WifiConnector connector, ObservableEmitter<List<ScanResult>> emitter) {
        this.connector = connector;
        this.emitter = emitter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            List<ScanResult> results = connector.wifiManager.getScanResults();
            if (!emitter.isDisposed()) {
                emitter.onNext(results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
