/*
 * Chain link that turns text containing "messageundelivered", in any letter case, into a
 * MessageUndeliveredReply. Otherwise it hands the text to the next parser, or returns an
 * UndefinedReply when none is set.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.MessageUndeliveredReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class MessageUndeliveredParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("messageundelivered")) {
            return new MessageUndeliveredReply();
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
