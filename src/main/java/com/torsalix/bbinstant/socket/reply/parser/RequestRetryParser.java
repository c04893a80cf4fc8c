/*
 * Chain link that turns text containing "request_retry", in any letter case, into a
 * RequestRetryReply. SocketClient dispatches that text itself on EOF or timeout failures.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.RequestRetryReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class RequestRetryParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("request_retry")) {
            return new RequestRetryReply();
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
