/*
 * Chain link that turns text containing "timeexpired", in any letter case, into a
 * TimeExpiredReply. Otherwise it hands the text to the next parser, or returns an UndefinedReply
 * when none is set.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.TimeExpiredReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class TimeExpiredParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("timeexpired")) {
            return new TimeExpiredReply();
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
