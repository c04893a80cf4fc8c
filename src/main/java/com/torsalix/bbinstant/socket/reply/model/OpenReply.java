/*
 * Reply for door-opened messages; its constructor sets the text to "open".
 */
package com.torsalix.bbinstant.socket.reply.model;

public class OpenReply extends BaseReply {
    public OpenReply() {
        super();
        this.text = "open";
    }

    @Override
    public String getText() {
        return text;
    }
}
