/*
 * Chain link that turns text containing "machine not available", in any letter case, into a
 * MachineUnavailableReply. Otherwise it hands the text to the next parser, or returns an
 * UndefinedReply when none is set.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.MachineUnavailableReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class MachineUnavailableParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("machine not available")) {
            return new MachineUnavailableReply();
        } else if (next != null) {
            return next.parse(text);
        }
        return new UndefinedReply();
    }

    /**
     * Returns the new next parser, so chained setNext calls extend the list in order.
     */
    @Override
    public ReplyParser setNext(ReplyParser next) {
        this.next = next;
        return this.next;
    }
}
