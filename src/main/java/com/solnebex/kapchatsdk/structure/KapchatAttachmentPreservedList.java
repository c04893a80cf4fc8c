/*
 * Holds the attachments of one message with its sender, recipient, chat and message ids so the
 * bundle can travel as one Serializable object; it is built once and then only read through
 * getters.
 */
package com.solnebex.kapchatsdk.structure;

import com.solnebex.kapchatsdk.attachments.KapchatAttachmentStructure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for a message's attachment list
 * together with its message details.
 * */
public class KapchatAttachmentPreservedList implements Serializable{

    ArrayList<KapchatAttachmentStructure> attachments;
    String fromJid;
    String chatId;
    String messageId;
    String toJid;

    /**
     * The sender and recipient arguments become fromJid and toJid, and messageId comes before
     * recipient, so the argument order differs from the field order. The list is kept by
     * reference, not copied.
     */
    public KapchatAttachmentPreservedList(ArrayList<KapchatAttachmentStructure> attachments,String sender,String messageId,String recipient,
                                          String chatId){
        this.attachments = attachments;
        this.messageId = messageId;
        this.fromJid = sender;
        this.toJid = recipient;
        this.chatId = chatId;
    }

    public ArrayList<KapchatAttachmentStructure> getAttachments() {
        return attachments;
    }

    public String getToJid() {
        return toJid;
    }

    public String getChatId() {
        return chatId;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getMessageId() {
        return messageId;
    }
}
