/*
 * Reply carrying caller-supplied text; CloudParser passes the text between the first and second
 * colons.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class CustomReply extends BaseReply {
    public CustomReply(String value) {
        super();
        this.text = value;
    }

    @Override
    public String getText() {
        return text;
    }
}
