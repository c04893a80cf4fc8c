/*
 * Passes the binder from an Android service binding to a waiting thread through a one-slot queue,
 * so a background caller can block until onServiceConnected fires.
 */
package com.lansaro.android.fingerprint.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class AdIdServiceConnection implements ServiceConnection {

    boolean bound = false;
    /**
     * Capacity is one, so a second put blocks until the first binder has been taken.
     */
    final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    private AdIdServiceConnection() {
    }

    AdIdServiceConnection(byte unused) {
        this();
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.binderQueue.put(iBinder);
        } catch (InterruptedException ignore) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
