/*
 * Fallback for unmatched text; its text stays the base value "undefined".
 */
package com.torsalix.bbinstant.socket.reply.model;

public class UndefinedReply extends BaseReply {
    @Override
    public String getText() {
        return text;
    }
}
