/*
 * Talks to the machine over a WebSocket at its own offline IP and port, with a path that ends in
 * the client id. Each operation first checks that the shared SocketClient is connected to this
 * exact address and returns false if it is not. Commands are colon-separated strings prefixed with
 * the client id.
 */
package com.torsalix.bbinstant.core.machine.connection.transactor;

import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.socket.SocketClient;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.entity.Tray;

public class OfflineTransactor extends BaseTransactor {

  public OfflineTransactor(Machine machine) {
    super(machine);
    this.connectionType = ConnectionState.OFFLINE;
  }

  @Override public boolean isActive() {
    // Sends "<clientId>:disconnect" and reports whether that send succeeded.
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      return SocketClient.getInstance()
          .send(UserCache.getInstance().getUser().getUser().getClientId() + ":disconnect");
    }
    return false;
  }

  @Override public boolean sendTray(Tray tray) {
    StringBuilder command = new StringBuilder(UserCache.getInstance().getUser().getUser().getClientId());
    // Timestamp is local time minus timeOffset. For example, client "c1", lock code "7", tray "A"
    // and time 123456 give "c1:7:A:open:123456".
    command.append(":")
        .append(tray.getLockcode())
        .append(":")
        .append(tray.getName())
        .append(":open:")
        .append(System.currentTimeMillis() - timeOffset);

    // Makes a single send attempt, with no retry.
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      return SocketClient.getInstance().send(command.toString());
    }
    return false;
  }

  @Override public boolean isReady() {
    // Sends the "<clientId>:connectnew" handshake; the result is whether that send succeeded.
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      return SocketClient.getInstance()
          .send(UserCache.getInstance().getUser().getUser().getClientId() + ":connectnew");
    }
    return false;
  }

  @Override
  protected String getHost() {
    return getMachine().getEntity().getOfflineIpAddress();
  }

  @Override
  protected String getPort() {
    return getMachine().getEntity().getOfflinePort();
  }

  @Override
  protected String getPath() {
    return "kwiksocket/socket/"+ UserCache.getInstance().getUser().getUser().getClientId();
  }
}
