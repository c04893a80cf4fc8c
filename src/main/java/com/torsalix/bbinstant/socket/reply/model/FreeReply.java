/*
 * Reply that always reports "free"; getText ignores the inherited field.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class FreeReply extends BaseReply {
    @Override
    public String getText() {
        return "free";
    }
}
