/*
 * Chain link for text containing "cloud" in any letter case; it wraps the second colon-separated
 * token in a CustomReply. If there is no such token, the text goes to the next parser or becomes
 * an UndefinedReply.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.CustomReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;

public class CloudParser implements ReplyParser {
    protected ReplyParser next;

    @Override
    public Reply parse(String text) {
        if (text.toLowerCase().contains("cloud")) {
            // For cloud:Ready:x the tokens are cloud, Ready and x, so the reply text is Ready.
            // Plain cloud with no colon yields one token and falls through.
            String[] tokens = text.split(":");
            if (tokens.length > 1) {
                return new CustomReply(tokens[1]);
            }
        }
        if (next != null) {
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
