/*
 * Turns BLE text messages into parsed replies on an Rx stream, passing on only those that contain
 * the current command id. BluetoothTransport feeds it through dispatch, and subscribers listen
 * through getReplies.
 */
package com.torsalix.bbinstant.common.device.ble;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.parser.ReplyParserChain;
import com.torsalix.bbinstant.rx.SubjectHolder;

import io.reactivex.Observable;

public class BleCommandCache {
    private static BleCommandCache instance;
    private ReplyParserChain parser;
    private SubjectHolder<Reply> subject;
    private String lastMessage;
    private String filter;

    private BleCommandCache() {
        this.parser = new ReplyParserChain();
        this.subject = new SubjectHolder<>();
    }

    public static BleCommandCache getInstance() {
        if (instance == null) {
            instance = new BleCommandCache();
        }
        return instance;
    }

    public Observable<Reply> getReplies() {
        return subject.getSubject();
    }

    void dispatch(String message) {
        // Drops null and any message equal to the one before it, even when that earlier one was
        // filtered out; for example A, A, B, A publishes at most A, B, A.
        if (message != null && !message.equals(lastMessage)) {
            this.lastMessage = message;
            // With no command id set, nothing is published.
            if (this.filter != null && message.contains(this.filter)) {
                subject.publish(parser.parse(message));
            }
        }
    }

    public void setCommandId(String filter) {
        this.filter = filter;
    }
}
