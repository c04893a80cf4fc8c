/*
 * Reply for busy messages; its constructor replaces the base text with "busy".
 */
package com.torsalix.bbinstant.socket.reply.model;

public class BusyReply extends BaseReply {
    public BusyReply() {
        super();
        this.text = "busy";
    }

    @Override
    public String getText() {
        return text;
    }
}
