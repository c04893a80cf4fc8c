/*
 * Chain link that turns any text containing "busy", in any letter case, into a BusyReply.
 * Otherwise it hands the text to the next parser, or returns an UndefinedReply at the end of the
 * chain.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.BusyReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class BusyParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("busy")) {
            return new BusyReply();
        } else if (next != null) {
            return next.parse(text);
        }
        return new UndefinedReply();
    }

    /**
     * Returns the parser it was given rather than this, so chained calls append each parser after
     * the previous one.
     */
    @Override
    public ReplyParser setNext(ReplyParser next) {
        this.next = next;
        return this.next;
    }
}
