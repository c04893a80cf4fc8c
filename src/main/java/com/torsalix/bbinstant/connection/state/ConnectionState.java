package com.torsalix.bbinstant.connection.state;

/**
 * States published on ConnectionStateBus by SocketClient; ALREADY_CONNECTED is emitted when
 * connect is asked for the current url.
 */
public enum ConnectionState {
    CONNECTED, ALREADY_CONNECTED, DISCONNECTING, DISCONNECTED, FAILED;

    /**
     * Whether this state means the socket is open.
     *
     * @return bool
     */
    public boolean isConnected() {
        return this == CONNECTED || this == ALREADY_CONNECTED;
    }
}
