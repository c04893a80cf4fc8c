/*
 * Talks to the machine through a cloud WebSocket server whose host and port come from
 * SettingsCache, with fixed fallbacks when no settings are loaded. Commands are prefixed with the
 * machine id. isReady() sends a handshake followed by a "cloud:time" request, whose reply
 * OnlineMachine turns into the clock offset used in tray commands. sendTray retries failed sends.
 */
package com.torsalix.bbinstant.core.machine.connection.transactor;

import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.socket.SocketClient;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.entity.Tray;

public class OnlineTransactor extends BaseTransactor {

  public OnlineTransactor(Machine machine) {
    super(machine);
    this.connectionType = ConnectionState.ONLINE;
  }

  @Override public boolean isActive() {
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      return SocketClient.getInstance()
          .send(getMachine().getEntity().getId() + ":disconnect");
    }

    return false;
  }

  @Override public boolean sendTray(Tray tray) {
    // Adds a random 0 to 9999 suffix after the cloud-adjusted time; for example,
    // "42:7:A:open:123456:813". The suffix is computed once, so every retry sends the same text.
    StringBuilder command = new StringBuilder(getMachine().getEntity().getId());
    command.append(":")
        .append(tray.getLockcode())
        .append(":")
        .append(tray.getName())
        .append(":open:")
        .append(System.currentTimeMillis() - timeOffset)
        .append(":")
        .append((int) (Math.random() * 10000));

    boolean isSent = false;
    int count = 0;

    // Up to three send attempts
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      // Makes at most three sends and stops at the first success. If the socket is not connected
      // to this address, no send is attempted and false is returned.
      while (!isSent && count < 3) {
        isSent = SocketClient.getInstance().send(command.toString());
        count += 1;
      }
    }

    return isSent;
  }

  @Override public boolean isReady() {
    if (SocketClient.getInstance().isConnectedTo(getAddress())) {
      // "cloud:time" goes out only if the handshake send succeeded, and the result is whether that
      // second send succeeded.
      if (SocketClient.getInstance().send(getMachine().getEntity().getId() + ":connectnew")) {
        return SocketClient.getInstance().send("cloud:time");
      }
    }

    return false;
  }

  @Override
  protected String getHost() {
    // Fallback server when no settings are loaded
    if (SettingsCache.getInstance().getSettings() == null) {
      return "203.0.113.10";
    }
    return SettingsCache.getInstance().getSettings().getWebsocketserveripaddress();
  }

  @Override
  protected String getPort() {
    // Falls back to port 8080 under the same condition as the host.
    if (SettingsCache.getInstance().getSettings() == null) {
      return "8080";
    }
    return SettingsCache.getInstance().getSettings().getWebsocketserverport();
  }

  @Override
  protected String getPath() {
    return "kwiksocket/socket/"+ UserCache.getInstance().getUser().getUser().getClientId();
  }
}
