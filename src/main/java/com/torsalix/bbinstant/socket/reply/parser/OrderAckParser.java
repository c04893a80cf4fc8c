/*
 * Last link of the keyword chain. It turns text containing a quoted id key into an OrderAckReply
 * and otherwise passes the text on or returns an UndefinedReply.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.OrderAckReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class OrderAckParser implements ReplyParser {
    protected ReplyParser next;

    /**
     * Takes the part before the first comma, splits it on colons and returns the third piece. For
     * ack:"id":"A7",x that is "A7" with quotes, which OrderAckReply then strips; with fewer than
     * three pieces the id is empty.
     */
    private String extractOrderId(String text) {
        String firstPart = text.split(",")[0];
        String[] parts = firstPart.split(":");
        return parts.length < 3 ? "" : parts[2];
    }

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("\"id\"")) {
            return new OrderAckReply(extractOrderId(text));
        } else if (next != null) {
            return next.parse(text);
        }
        return new UndefinedReply();
    }

    @Override
    public ReplyParser setNext(ReplyParser next) {
        this.next = next;
        return this.next;
    }
}
