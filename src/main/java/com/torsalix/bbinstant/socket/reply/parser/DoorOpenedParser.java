/*
 * Head of the keyword chain, so it is tried first. It turns text containing "dooropened", in any
 * letter case, into an OpenReply and otherwise passes the text on or returns an UndefinedReply.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.OpenReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class DoorOpenedParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("dooropened")) {
            return new OpenReply();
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
