/*
 * Common base for replies; every subclass starts with its text set to "undefined".
 */
package com.torsalix.bbinstant.socket.reply.model;

import com.torsalix.bbinstant.socket.reply.Reply;

public abstract class BaseReply implements Reply {
    protected String text;

    public BaseReply() {
        this.text = "undefined";
    }
}
