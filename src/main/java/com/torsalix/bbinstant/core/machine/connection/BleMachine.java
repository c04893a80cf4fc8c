/*
 * Drives a machine reached over Bluetooth LE. It keeps the offline machine's structure but swaps
 * in a BLE transactor. Dispatching a tray starts a connection attempt and registers a local
 * broadcast receiver, and that receiver feeds the returned stream; disposing the stream
 * unregisters the receiver. Connection and service-discovery checks emit true at once. Tray groups
 * are a fixed set of five single-tray groups built locally instead of fetched.
 */
package com.torsalix.bbinstant.core.machine.connection;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.core.machine.connection.transactor.BleTransactor;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BleMachine extends OfflineMachine {

  protected BleMachine(MachineEntity machineEntity) {
    super(machineEntity);
    // The parent constructor first installs an offline transactor. This line replaces it, so every
    // later getConnection() call talks BLE.
    this.connection = new BleTransactor(this);
  }

  /**
   * Builds a one-element list holding a tray whose only set field is its name; for example, "C"
   * yields a list with one tray named "C".
   */
  private List<Tray> createTrays(String name) {
    List<Tray> trays = new ArrayList<>();
    Tray tray = new Tray();
    tray.setName(name);
    trays.add(tray);
    return trays;
  }

  /**
   * Collects the local broadcast actions that the receiver registered in dispatchTray listens for;
   * broadcasts with any other action never reach it.
   */
  private IntentFilter buildBleFilter() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("com.bibox.bisoft.BLUETOOTH_CONNECTED");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_DISCONNECTED");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_SENDINIG_COMPLETE");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_SENDINIG_INTERRUPTED");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_SERVICES_DISCOVERED");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_DISCOVER_FINISHED");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_DEVICE_NOT_IN_RANGE");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_WRITE_PROGRESS");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_DATA_AVAILABLE");
    filter.addAction("com.bibox.bisoft.BLUETOOTH_SENDINIG_COMPLETE");
    return filter;
  }

  @Override
  public Observable<Boolean> dispatchTray(Tray tray) {
    // Nothing runs until subscription. Then the receiver is built with the emitter and tray,
    // isReady() starts a connect to the entity's MAC address without its result being checked
    // here, an attempt event is tracked, and the receiver is registered. Emissions come from
    // BluetoothReceiver.
    return Observable.create(emitter -> {
      final BroadcastReceiver bleReceiver = new BluetoothReceiver(BleMachine.this, emitter, tray);
      getConnection().isReady();
      ScreenTracking.FeedbackEvents.trackEventWithValue(ConnectionEvent.ConnectionStatus.ATTEMPT,
          getEntity().getBleMacAddress());
      LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(bleReceiver,
          buildBleFilter());
      // Unregistering on cancel ties the receiver's lifetime to the subscription; without it, each
      // dispatch would leave another receiver registered.
      emitter.setCancellable(() -> LocalBroadcastManager.getInstance(App.getInstance())
          .unregisterReceiver(bleReceiver));
    });
  }

  @Override
  public Observable<Boolean> observeConnection() {
    // Emits true without completing and without checking the link.
    return Observable.create(emitter -> emitter.onNext(true));
  }

  @Override
  public Observable<Boolean> discoverServices() {
    return Observable.create(emitter -> {
      emitter.onNext(true);
    });
  }

  @Override
  public Observable<HashMap<String, List<Tray>>> getTrayGroups() {
    // LinkedHashMap keeps insertion order, so consumers iterating the map see groups A to E in
    // order. The stream emits once and never completes.
    return Observable.create(emitter -> {
      LinkedHashMap<String, List<Tray>> categoryTrayMap = new LinkedHashMap<>();
      categoryTrayMap.put("A", createTrays("A"));
      categoryTrayMap.put("B", createTrays("B"));
      categoryTrayMap.put("C", createTrays("C"));
      categoryTrayMap.put("D", createTrays("D"));
      categoryTrayMap.put("E", createTrays("E"));

      if (!emitter.isDisposed()) {
        emitter.onNext(categoryTrayMap);
      }
    });
  }
}
