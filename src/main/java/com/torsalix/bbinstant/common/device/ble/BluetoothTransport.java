/*
 * Drives one BLE GATT link to a peripheral and reports its events through local broadcasts.
 * connect resolves the address and opens a GATT client; the callback then discovers services and
 * turns on notifications. After a status-133 drop it clears the cache and reconnects to the saved
 * address. write splits the payload into 20-byte chunks: sendData sends the first, and each
 * successful onCharacteristicWrite advances the shared offset, broadcasts percent progress and
 * sends the next chunk after a delay. Incoming notifications are broadcast as raw bytes and also
 * handed to BleCommandCache as UTF-8 text.
 */
package com.torsalix.bbinstant.common.device.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothTransport extends BleConnection {
  public final static UUID SERVICE_UUID = UUID.fromString("13333333-3333-3333-3333-333333333337");
  public final static UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("13333333-3333-3333-3333-333333330001");
  /**
   * The write and notify UUIDs are identical, so one characteristic carries both outgoing chunks
   * and incoming notifications.
   */
  public final static UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("13333333-3333-3333-3333-333333330001");
  /**
   * This is the standard client characteristic configuration descriptor; writing the enable value
   * to it makes the peripheral start sending notifications.
   */
  public final static UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  // One packet's payload at the default ATT MTU of 23 bytes, less its 3-byte header.
  private static final int MAX_CHUNK_BYTES = 20;

  /**
   * Saved by connect so that the status-133 path can reconnect to the same device.
   */
  private String deviceAddress;
  /**
   * Pause after each acknowledged chunk before the next one is sent; the constructor sets it to
   * 100 ms.
   */
  private int writeDelayMillis;
  /**
   * These two fields hold the payload of the write in progress and the index of its next unsent
   * byte. sendData resets both and onCharacteristicWrite advances the offset, so starting a new
   * write abandons whatever remains of the old one.
   */
  private byte[] pendingData;
  /**
   * Set and cleared only from the GATT callback; isConnected and sendData report it.
   */
  private boolean connected;
  private int writeOffset;
  private Context context;



  private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        connected = true;
        // The connection is announced before services are found, so receivers cannot write yet.
        // The one-second sleep blocks the callback thread for that second.
        broadcast("com.bibox.bisoft.BLUETOOTH_CONNECTED");
        // Attempts to discover services after successful connection.
        sleep(1000);
        bluetoothGatt.discoverServices();
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // Status 133 is a generic GATT error: clear the cache and reconnect.
        if (status == 133) {
          // Both the callback's gatt and the field are closed, and the field is nulled, before
          // connect opens a new client. No DISCONNECTED broadcast is sent on this path.
          connected = false;
          refreshGattCache(gatt);
          gatt.close();
          bluetoothGatt.close();
          bluetoothGatt = null;
          sleep(1000);
          BluetoothTransport.this.connect(deviceAddress);
          return;
        }
        // Any other disconnect closes the client, leaves the field non-null and announces the
        // loss.
        connected = false;
        gatt.close();
        bluetoothGatt.close();
        broadcast("com.bibox.bisoft.BLUETOOTH_DISCONNECTED");
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      BluetoothGattService service = gatt.getService(SERVICE_UUID);
      if (service != null) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        if (characteristic != null) {
          // Notification is switched on here for the write characteristic and again in
          // enableNotifications for the notify characteristic, which also writes the descriptor.
          // Because the UUIDs are equal, both steps act on the same characteristic.
          gatt.setCharacteristicNotification(characteristic, true);
          enableNotifications();
        }
      }
      // This is sent whatever the status, even when the service or characteristic is missing.
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_DISCOVERED");
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        broadcastCharacteristic("com.bibox.bisoft.BLUETOOTH_DATA_AVAILABLE", characteristic);
      }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      super.onCharacteristicWrite(gatt, characteristic, status);
      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (pendingData != null && writeOffset < pendingData.length) {
          // A 50-byte payload goes out as 20, 20 and 10 bytes. The offset moves 0 to 20 to 40 to
          // 50 and progress is broadcast as 40, 80 and 100. No chunk follows once the offset
          // reaches the length.
          writeOffset += characteristic.getValue().length;
          double progress = 100 * (((double) writeOffset) / pendingData.length);
          broadcastProgress("com.bibox.bisoft.BLUETOOTH_WRITE_PROGRESS", progress);
          // The delay runs on the callback thread before the next chunk is queued.
          sleep(writeDelayMillis);
          if (writeOffset < pendingData.length) {
            writeChunk(characteristic, gatt);
          }
        }
      } else {
        // Any failed chunk abandons the rest of the payload.
        pendingData = null;
        writeOffset = 0;
        broadcast("com.bibox.bisoft.BLUETOOTH_SENDINIG_INTERRUPTED");
      }
    }



    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      byte[] value = characteristic.getValue();
      if (value != null) {
        broadcastData("com.bibox.bisoft.BLUETOOTH_DATA_AVAILABLE", value);
        // The same bytes are decoded as UTF-8 text for the command cache, which filters and parses
        // them.
        BleCommandCache.getInstance().dispatch(new String(value, Charset.forName("UTF-8")));
      }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      super.onDescriptorWrite(gatt, descriptor, status);
    }
  };

  public BluetoothTransport(Context context) {
    this.context = context;
    // A failed lookup of the manager or adapter is reported as a disconnect. The object is still
    // built, and connectDevice will later refuse because the adapter is null.
    if(!initialize()) {
      broadcast("com.bibox.bisoft.BLUETOOTH_DISCONNECTED");
    };

    writeDelayMillis = 100;
  }

  @Override
  public boolean connect(String deviceAddress) {
    this.deviceAddress = deviceAddress;
    return connectDevice(deviceAddress);
  }

  @Override
  public boolean disconnect() {
    closeGatt();
    // Always reports true, even when there was no open client to close.
    return true;
  }

  @Override
  public boolean write(byte[] data) {
    return sendData(data);
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  /**
   * Fetches the system BluetoothManager once and the adapter on every call; returns false when
   * either is unavailable.
   */
  public boolean initialize() {
    // For API level 18 and above, get a reference to BluetoothAdapter through
    // BluetoothManager.
    if (bluetoothManager == null) {
      bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager == null) {
        Log.e(TAG, "Unable to initialize BluetoothManager.");
        return false;
      }
    }

    bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
      return false;
    }

    return true;
  }

  /**
   * An interruption is printed and swallowed, so the sleep can end early without the caller
   * knowing.
   */
  private void sleep(long milis) {
    try {
      Thread.sleep(milis);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private void writeChunk(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
    // Chunks are sent as write-without-response, and the next one is queued only from
    // onCharacteristicWrite.
    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    // Takes at most MAX_CHUNK_BYTES from the offset, clamped to the end of the payload; for
    // example, bytes 40 to 50 of a 50-byte array.
    characteristic.setValue(Arrays.copyOfRange(pendingData, writeOffset, Math.min(writeOffset + MAX_CHUNK_BYTES, pendingData.length)));
    gatt.writeCharacteristic(characteristic);
  }

  /**
   * Progress goes out as a double percentage under the same extra key as data.
   */
  private void broadcastProgress(final String action, double value) {
    final Intent intent = new Intent(action);
    intent.putExtra("com.bibox.bisoft.BLUETOOTH_EXTRA_DATA", value);
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
    final Intent intent = new Intent(action);
    // The extra is attached only for the notify characteristic. A read of any other characteristic
    // broadcasts an intent with no payload.
    if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
      final String data = String.format("Received TX: %d", characteristic.getValue());
      intent.putExtra("com.bibox.bisoft.BLUETOOTH_EXTRA_DATA", characteristic.getValue());
    }
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private void broadcastData(final String action, byte[] data) {
    final Intent intent = new Intent(action);
    intent.putExtra("com.bibox.bisoft.BLUETOOTH_EXTRA_DATA", data);
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Calls the hidden refresh method by reflection to drop the cached service table. Returns its
   * result, or false when the lookup or the invocation throws.
   */
  private boolean refreshGattCache(BluetoothGatt gatt) {
    try {
      Method refreshMethod = gatt.getClass().getMethod("refresh");
      if (refreshMethod != null) {
        return (boolean) refreshMethod.invoke(gatt, new Object[0]);
      }
    } catch (Exception e) {
      Log.e(TAG, "An exception occurred while refreshing device");
    }
    return false;
  }

  private void broadcast(final String action) {
    final Intent intent = new Intent(action);
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  private boolean sendData(byte[] data) {
    // Requires an open client, so connect must have run first.
    BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
    if (service == null) {
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_NOT_SUPPORTED");
      return false;
    }

    BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
    if (characteristic == null) {
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_NOT_SUPPORTED");
      return false;
    }

    // The first chunk is sent here and the rest follow from onCharacteristicWrite. The returned
    // value is the connection flag, not the outcome of this write.
    pendingData = data;
    writeOffset = 0;
    writeChunk(characteristic, bluetoothGatt);
    return connected;
  }

  private void closeGatt() {
    try {
      // Returns quietly when nothing is open; nulling the field afterwards makes repeated calls
      // no-ops.
      if (bluetoothAdapter == null || bluetoothGatt == null) {
        return;
      }
      bluetoothGatt.disconnect();
      bluetoothGatt.close();
      bluetoothGatt = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean connectDevice(String deviceAddress) {
    if (bluetoothAdapter == null || deviceAddress == null) {
      Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
      return false;
    }

    final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
    if (device == null) {
      Log.w(TAG, "Device not found.  Unable to connect.");
      return false;
    }
    // We want to directly connect to the device, so we are setting the autoConnect
    // parameter to false.
    this.bluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
      ? device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
      : device.connectGatt(context, false, gattCallback);
    // Success here only means the request was accepted; the result arrives later through
    // onConnectionStateChange.
    return bluetoothGatt.connect();
  }

  private void enableNotifications() {
    // Each missing piece is reported as services-not-supported and stops the setup.
    if (this.bluetoothGatt == null) {
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_NOT_SUPPORTED");
      return;
    }

    BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
    if (service == null) {
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_NOT_SUPPORTED");
      return;
    }

    BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
    if (notifyCharacteristic == null) {
      broadcast("com.bibox.bisoft.BLUETOOTH_SERVICES_NOT_SUPPORTED");
      return;
    }

    // Enable notifications on client side.
    bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);

    // Configure the client characteristic configuration descriptor for this charateristic.
    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
    // setValue only stages the bytes; writeDescriptor sends them, and its completion arrives in
    // onDescriptorWrite.
    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    bluetoothGatt.writeDescriptor(descriptor);
  }

  /**
   * The manager and adapter come from initialize. The GATT client is created by connectDevice and
   * released by closeGatt or by the disconnect callback.
   */
  private BluetoothManager bluetoothManager;
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothGatt bluetoothGatt;

  /**
   * TAG used for debugging purposes.
   */
  private static final String TAG = "BleUART";
}
