/*
 * Reply with fixed text; getText ignores the inherited text field.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class TimeExpiredReply extends BaseReply {
    @Override
    public String getText() {
        return "time expired";
    }
}
