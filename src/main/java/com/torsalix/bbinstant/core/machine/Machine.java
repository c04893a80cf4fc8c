/*
 * Contract for a machine the app connects to, together with its Connection link and that link's
 * mode. Callers discover services, read trays grouped by key, dispatch a tray and observe the
 * connection, each as an Observable. The connected state and the mode come from the Connection.
 */
package com.torsalix.bbinstant.core.machine;

import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface Machine {

    boolean isOnWifi();

    interface Connection {

        String getAddress();

        boolean isReady();

        void reset();

        void setDelay(long cloudTimeMillis);

        boolean sendTray(Tray tray);

        boolean isActive();

        /**
         * Ends the link to the machine: closes the socket, or disconnects Bluetooth.
         */
        void close();

        ConnectionState getMode();


        /**
         * SUDO and BLE are separate modes; isOffline treats OFFLINE and BLE alike.
         */
        enum ConnectionState {
            ONLINE,
            OFFLINE,
            SUDO,
            BLE;

            /**
             * True only for BLE.
             */
            public boolean isPlaceholderMode() {
                return this == BLE;
            }

            public boolean isOffline() {
                return this == OFFLINE || isPlaceholderMode();
            }

            /**
             * True only for SUDO. Since isOffline excludes SUDO, no mode makes both isOffline and
             * isHybrid true.
             */
            public boolean isHybrid() {
                return this == SUDO;
            }
        }
    }

    MachineEntity getEntity();

    boolean isConnected();

    Connection getConnection();

    Connection.ConnectionState getConnectionMode();

    Observable<Boolean> discoverServices();

    /**
     * BaseMachine keys each group by the first character of the tray names and keeps groups in the
     * order they first appear.
     */
    Observable<HashMap<String, List<Tray>>> getTrayGroups();

    /**
     * In BaseMachine this emits true for each open, closed or invoice reply, and errors when the
     * tray cannot be sent.
     */
    Observable<Boolean> dispatchTray(Tray tray);

    Observable<Boolean> observeConnection();


}
