/*
 * Serializable holder for one chat message, filled through setters or its public fields.
 * KapchatMessageInsertion reads it when storing rows, and KapchatOfflineMessage reads it when
 * sending.
 */
package com.solnebex.kapchatsdk;

import java.io.Serializable;

public class KapchatMessageList implements Serializable {

    public boolean read;
    public String threadId;
    public String from;
    public String to;
    public String message;
    /**
     * Stored as text. After a send it holds the send time in epoch milliseconds.
     */
    public String timestamp;
    /**
     * KapchatOfflineMessage sets this to "1" after handing the message to the connection.
     */
    public String status;
    /**
     * Compared as text: "2" is reported as a sent message, and "3" marks an end-of-session message
     * when offline messages are sent.
     */
    public String messageType;
    /**
     * When sending, null or "0" means no value. Any other value is copied to the outgoing mime
     * field.
     */
    public String groupId;
    /**
     * Serves as the duplicate key in KapchatMessageInsertion, except for "0", and becomes the id
     * of the outgoing stanza.
     */
    public String stanzaId;
    public String sender;
    public String subject;
    public String payload;
    /**
     * Raw bytes, passed unchanged to the database insert.
     */
    public byte[] data;

    /**
     * Starts false, and within this class only setSynced changes it.
     */
    public boolean synced=false;

    public void setLastActivity(long lastActivity) {
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getSender() {
        return sender;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getPayload() {
        return payload;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }



    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }





    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
