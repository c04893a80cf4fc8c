/*
 * Shared base for the connection strategies. It holds the owning machine, the mode each subclass
 * sets, and a clock offset. It builds a socket address from the scheme, host, optional port and
 * path that subclasses supply. reset() and close() connect or close the shared SocketClient using
 * that address.
 */
package com.torsalix.bbinstant.core.machine.connection.transactor;

import android.text.TextUtils;

import com.torsalix.bbinstant.socket.SocketClient;
import com.torsalix.bbinstant.core.machine.Machine;

public abstract class BaseTransactor implements Machine.Connection {

  protected Machine machine;
  protected ConnectionState connectionType;
  protected long timeOffset;

  public BaseTransactor(Machine machine) {
    this.machine = machine;
  }

  @Override public void setDelay(long cloudTimeMillis) {
    // The offset is local time minus cloud time, so local now minus offset gives cloud time. For
    // example, local 5,000 and cloud 4,200 give 800; a later local 6,000 maps to 5,200.
    this.timeOffset = System.currentTimeMillis() - cloudTimeMillis;
  }

  @Override public ConnectionState getMode() {
    return connectionType;
  }

  protected abstract String getHost();

  @Override public void reset() {
    SocketClient.getInstance()
                .connect(getAddress());
  }

  @Override public void close() {
    SocketClient.getInstance().close();
  }

  @Override public String getAddress() {
    StringBuilder address = new StringBuilder(getScheme());
    address.append(getHost());
    if (!TextUtils.isEmpty(getPort())) {
      address.append(":")
             .append(getPort());
    }

    address.append("/")
           .append(getPath());
    return address.toString();
  }

  protected abstract String getPort();

  protected String getScheme() {
    return "ws://";
  }

  protected abstract String getPath();

  public Machine getMachine() {
    return machine;
  }
}
