package com.torsalix.bbinstant.core.machine.connection.transactor;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.common.device.ble.BleCommandCache;
import com.torsalix.bbinstant.common.device.ble.BleConnection;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.entity.Tray;

public class BleTransactor extends BaseTransactor {

  private BleConnection bleConnection;

  public BleTransactor(Machine machine) {
    super(machine);
    this.connectionType = ConnectionState.BLE;
    bleConnection = BleConnection.getInstance(App.getInstance());
  }

  @Override
  public boolean isActive() {
    return bleConnection.isConnected();
  }

  @Override public void close() {
    bleConnection.disconnect();
  }

  @Override public boolean sendTray(Tray tray) {
    // Math.random() is in [0, 1), so the id ranges from 0 to 9999; for example, 0.12345 gives
    // 1234.
    int commandId = (int) (Math.random() * 10000);
    String data = UserCache.getInstance().getUser().getUser().getClientId() + ":" +
        tray.getName() + ":" +
        commandId;

    // The id is cached before the write is attempted, so it stays stored even when the write
    // returns false.
    BleCommandCache.getInstance().setCommandId(String.valueOf(commandId));
    return bleConnection.write(data.getBytes());
  }

  @Override public boolean isReady() {
    return bleConnection.connect(getMachine().getEntity()
            .getBleMacAddress());
  }

  @Override
  protected String getHost() {
    return "";
  }

  @Override
  protected String getPort() {
    return "";
  }

  @Override
  protected String getPath() {
    return "";
  }
}
