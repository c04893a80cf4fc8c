/*
 * A broadcast receiver tied to one BleMachine, one tray and the emitter of a single dispatch. When
 * services are discovered it waits one second and sends the tray. When data is available it emits
 * true if the payload, read as UTF-8, contains "rcvd". An interrupted-send broadcast changes
 * nothing.
 */
package com.torsalix.bbinstant.core.machine.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;

import io.reactivex.ObservableEmitter;

import java.nio.charset.Charset;

class BluetoothReceiver extends BroadcastReceiver {

    final BleMachine owner;
    final ObservableEmitter<Boolean> emitter;
    final Tray tray;

    BluetoothReceiver(BleMachine owner, ObservableEmitter<Boolean> emitter, Tray tray) {
        this.owner = owner;
        this.emitter = emitter;
        this.tray = tray;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Switching on a String throws NullPointerException if the intent carries no action.
        switch (action) {
            case "com.bibox.bisoft.BLUETOOTH_SERVICES_DISCOVERED":
                try {
                    // This one-second pause blocks whatever thread delivers the broadcast.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ScreenTracking.FeedbackEvents.trackEventWithValue(
                        ConnectionEvent.ConnectionStatus.SUCCESS, owner.getEntity().getBleMacAddress());
                // A disposed emitter means the dispatch was abandoned, so the tray is not sent;
                // the success event is still tracked first.
                if (!emitter.isDisposed()) {
                    owner.getConnection().sendTray(tray);
                }
                break;
            case "com.bibox.bisoft.BLUETOOTH_DATA_AVAILABLE":
                final byte[] txValue = intent.getByteArrayExtra("com.bibox.bisoft.BLUETOOTH_EXTRA_DATA");
                if (txValue != null) {
                    String reply = new String(txValue, Charset.forName("UTF-8"));
                    // The substring match is enough: a payload that reads "ok rcvd" emits true,
                    // and every such broadcast emits again.
                    if (reply.contains("rcvd") && !emitter.isDisposed()) {
                        emitter.onNext(true);
                    }
                }
                break;
            case "com.bibox.bisoft.BLUETOOTH_SENDINIG_INTERRUPTED":

                break;
        }

    }
}
