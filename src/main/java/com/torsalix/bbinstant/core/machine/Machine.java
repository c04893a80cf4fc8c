package com.torsalix.bbinstant.core.machine;

import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

/**
 * A vending machine reached over one of the connection modes listed in ConnectionState.
 */
public interface Machine {

    boolean isOnWifi();

    interface Connection {

        String getAddress();

        boolean isReady();

        void reset();

        void setDelay(long tick);

        boolean sendTray(Tray tray);

        boolean isActive();

        ConnectionState getMode();


        /**
         * SUDO and BLE are separate modes; isOfflineOrBle treats OFFLINE and BLE alike.
         */
        enum ConnectionState {
            ONLINE,
            OFFLINE,
            SUDO,
            BLE;

            public boolean isBle() {
                return this == BLE;
            }

            public boolean isOfflineOrBle() {
                return this == OFFLINE || isBle();
            }

            public boolean isSudo() {
                return this == SUDO;
            }
        }
    }

    MachineEntity getEntity();

    boolean isConnected();

    Connection getConnection();

    Connection.ConnectionState getConnectionMode();

    Observable<Boolean> discoverServices();

    Observable<HashMap<String, List<Tray>>> getTrayGroups();

    Observable<Boolean> dispatchTray(Tray tray);

    Observable<Boolean> observeConnection();


}
