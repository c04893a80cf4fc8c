/*
 * Holds the fields needed to start a payment session and builds them from the server's initiate
 * response. from parses that response with org.json, fills in defaults for missing keys, and
 * returns null when anything fails; the result is a plain mutable bean whose Gson keys use
 * snake_case names. Some input keys read by from do not match the keys the fields serialize under,
 * so the object does not round-trip to the same JSON.
 */
package com.torsalix.bbinstant.core.payments.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

@Keep
public class PaymentPayload {
    @SerializedName("merchant_id")
    private String merchantID;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("amount")
    private String amount;

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("customer_phone_number")
    private String phone;

    private String itemCount;

    private String endUrls;

    @SerializedName("isAmexLocation")
    private boolean isAmexLocation;

    /**
     * Positional order matters: orderId comes before sessionToken here, although the fields
     * declare them the other way round.
     */
    public PaymentPayload(String merchantID, String clientId, String customerId, String amount, String orderId, String sessionToken, String phone, String itemCount, String endUrls, boolean isAmexLocation) {
        this.merchantID = merchantID;
        this.clientId = clientId;
        this.customerId = customerId;
        this.amount = amount;
        this.orderId = orderId;
        this.sessionToken = sessionToken;
        this.phone = phone;
        this.itemCount = itemCount;
        this.endUrls = endUrls;
        this.isAmexLocation = isAmexLocation;
    }

    /**
     * Builds a payload from the initiate response JSON; returns null if the text is not valid JSON
     * or lacks the "dortarix" object.
     */
    public static PaymentPayload from(String initiateResponse) {
        try {
            final JSONObject jsonObject = new JSONObject(initiateResponse);

            String merchantId = jsonObject.optString("merchant_id", "");
            // This reads camelCase "clientId", while the field serializes as "client_id"; a
            // response that only sends "client_id" leaves this empty.
            String clientId = jsonObject.optString("clientId", "");
            // The amount stays a string; a missing key gives "0" rather than the empty string that
            // the optString calls without a default return.
            String amount = jsonObject.optString("amount", "0");

            // getJSONObject throws when "dortarix" is absent, which drops to the catch and yields
            // null; a missing token inside it gives an empty string.
            String sessionToken = jsonObject.getJSONObject("dortarix").optString("client_auth_token");
            String endUrl = jsonObject.optString("callbackUrl");
            String orderId = jsonObject.optString("order_id", "");
            String customerId = jsonObject.optString("customer_id");
            // The input key is "customer_phone", but the field writes out as
            // "customer_phone_number".
            String customerPhone = jsonObject.optString("customer_phone");
            jsonObject.optString("customer_email", "");
            boolean isAmexLocation = jsonObject.optBoolean("isAmexLocation", false);
            // Example: {"merchant_id":"m1","amount":"250","dortarix":{"client_auth_token":"t"}}
            // yields merchant "m1", amount "250", token "t", item count "1", isAmexLocation false,
            // and empty strings for every other text field.
            return new PaymentPayload(merchantId, clientId, customerId, amount,
                    orderId, sessionToken, customerPhone, "1", endUrl, isAmexLocation);

        } catch (Exception e) {
            // Any exception, not only a parse error, is printed and turned into a null return, so
            // callers must null-check the result.
            e.printStackTrace();
        }
        return null;
    }

    public String getAmount() {
        return amount;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEndUrls() {
        return endUrls;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPhone() {
        return phone;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isAmexLocation() {
        return isAmexLocation;
    }

    public void setAmexLocation(boolean amexLocation) {
        isAmexLocation = amexLocation;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setEndUrls(String endUrls) {
        this.endUrls = endUrls;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
