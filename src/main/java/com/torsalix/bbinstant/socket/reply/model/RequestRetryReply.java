/*
 * Reply reporting request_retry; getText ignores the inherited text field.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class RequestRetryReply extends BaseReply {
    @Override
    public String getText() {
        return "request_retry";
    }
}
