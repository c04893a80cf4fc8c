package com.torsalix.bbinstant.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import e.b.p;

import java.util.List;

/**
 * Forwards the first scan result list to the emitter; later broadcasts are ignored once it is
 * disposed.
 */
class ScanResultReceiver extends BroadcastReceiver {

    final WifiConnector connector;
    final p<List<ScanResult>> emitter;

    ScanResultReceiver(WifiConnector connector, p<List<ScanResult>> emitter) {
        this.connector = connector;
        this.emitter = emitter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Exceptions are only logged, so a failed read leaves the subscriber waiting for
            // another broadcast.
            List<ScanResult> results = connector.wifiManager.getScanResults();
            if (!emitter.a()) {
                emitter.a(results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
