/*
 * Singleton relay for connection states: SocketClient publishes each socket state through emit,
 * and any subscriber reads the same stream from getStates. Both go through one SubjectHolder, so
 * every caller shares the same stream for the life of the instance.
 */
package com.torsalix.bbinstant.socket;

import com.torsalix.bbinstant.connection.state.ConnectionState;
import com.torsalix.bbinstant.rx.SubjectHolder;

import io.reactivex.Observable;

public class ConnectionStateBus {
    private static ConnectionStateBus instance;
    private SubjectHolder<ConnectionState> subject;

    private ConnectionStateBus() {
        subject = new SubjectHolder<>();
    }

    public static ConnectionStateBus getInstance() {
        if (instance == null) {
            instance = new ConnectionStateBus();
        }
        return instance;
    }

    public Observable<ConnectionState> getStates() {
        return subject.getSubject();
    }

    public void emit(ConnectionState connectionState) {
        subject.publish(connectionState);
    }

}
