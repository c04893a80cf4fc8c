/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmOrder (no registry serves the SDK): the order
 * parameters (ORDER_ID, MID, TXN_AMOUNT, CHECKSUMHASH, ...) handed to PaytmPGService.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap == null ? new HashMap<>() : new HashMap<>(requestParamMap);
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
