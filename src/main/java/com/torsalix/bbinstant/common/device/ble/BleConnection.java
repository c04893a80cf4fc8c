/*
 * Abstract BLE link whose factory builds a fresh BluetoothTransport on each call; subclasses
 * connect by address, write bytes and report state.
 */
package com.torsalix.bbinstant.common.device.ble;

import android.content.Context;

public abstract class BleConnection {
    public static BleConnection getInstance(Context context) {
        return new BluetoothTransport(context);
    }

    public abstract boolean connect(String deviceAddress);
    public abstract boolean disconnect();
    public abstract boolean write(byte[] data);
    public abstract boolean isConnected();
}
