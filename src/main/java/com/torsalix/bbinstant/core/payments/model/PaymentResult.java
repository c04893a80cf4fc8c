package com.torsalix.bbinstant.core.payments.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the payment page's result ("payload" extra): its status, the order it paid and
 * the gateway's transaction id.
 */
@Keep
public class PaymentResult {
    @SerializedName("status")
    private String status;

    @SerializedName("order_id")
    private String order_id;

    @SerializedName("txn_id")
    private String txn_id;

    public PaymentResult(String status, String order_id, String txn_id) {
        this.status = status;
        this.order_id = order_id;
        this.txn_id = txn_id;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_id() {
        return order_id;
    }
}
