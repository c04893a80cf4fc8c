/*
 * Reply with fixed text; getText ignores the inherited text field.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class MessageUndeliveredReply extends BaseReply {
    @Override
    public String getText() {
        return "Message not delivered";
    }
}
