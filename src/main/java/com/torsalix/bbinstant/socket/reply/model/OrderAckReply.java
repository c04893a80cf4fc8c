/*
 * Reply for an order acknowledgement, keeping the extracted order id.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class OrderAckReply extends BaseReply {
    private final String orderId;

    public OrderAckReply(String orderId) {
        super();
        // All double quotes are stripped, so "A7" wrapped in quotes becomes A7.
        this.orderId = orderId.replaceAll("\"", "");
        this.text = "Order Ack";
    }

    @Override
    public String getText() {
        return text;
    }

    public String getOrderId() {
        return orderId;
    }
}
