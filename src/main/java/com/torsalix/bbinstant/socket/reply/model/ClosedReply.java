package com.torsalix.bbinstant.socket.reply.model;

/**
 * Reply for closed messages; its constructor replaces the base text with "closed".
 */
public class ClosedReply extends BaseReply {
    public ClosedReply() {
        super();
        this.text = "closed";
    }

    @Override
    public String getText() {
        return text;
    }
}
