/*
 * Holds the eleven string parameters of a payment gateway request, each mapped by Gson to an
 * upper-case key such as "ORDER_ID" or "CHECKSUMHASH". getPayloadMap produces the same keys, so
 * the JSON form and the map form name each value identically. Values are stored as given with no
 * formatting or checks. The setters can change any field after construction, so a map built before
 * a setter call does not reflect that change.
 */
package com.torsalix.bbinstant.core.payments.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

@Keep
public class PaytmPayload {

    @SerializedName("ORDER_ID")
    @Expose
    private String orderId;

    @SerializedName("REQUEST_TYPE")
    @Expose
    private String requestType;

    @SerializedName("MID")
    @Expose
    private String mid;

    @SerializedName("TXN_AMOUNT")
    @Expose
    private String txnAmount;

    @SerializedName("CUST_ID")
    @Expose
    private String custId;

    @SerializedName("SSO_TOKEN")
    @Expose
    private String ssoToken;

    @SerializedName("INDUSTRY_TYPE_ID")
    @Expose
    private String industryTypeId;

    @SerializedName("WEBSITE")
    @Expose
    private String website;

    @SerializedName("CHANNEL_ID")
    @Expose
    private String channelId;

    @SerializedName("CALLBACK_URL")
    @Expose
    private String callbackUrl;

    @SerializedName("CHECKSUMHASH")
    @Expose
    private String checksumHash;

    /**
     * All eleven arguments are strings in the same order as the fields, so the compiler cannot
     * catch two swapped arguments.
     */
    public PaytmPayload(String orderId, String requestType, String mid, String txnAmount, String custId, String ssoToken, String industryTypeId, String website, String channelId, String callbackUrl, String checksumHash) {
        this.orderId = orderId;
        this.requestType = requestType;
        this.mid = mid;
        this.txnAmount = txnAmount;
        this.custId = custId;
        this.ssoToken = ssoToken;
        this.industryTypeId = industryTypeId;
        this.website = website;
        this.channelId = channelId;
        this.callbackUrl = callbackUrl;
        this.checksumHash = checksumHash;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChecksumHash() {
        return checksumHash;
    }

    public String getCustId() {
        return custId;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }

    public String getMid() {
        return mid;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Builds a new map on each call from the getters, so it reflects the current field values;
     * LinkedHashMap keeps insertion order, ORDER_ID first and CHECKSUMHASH last, and any caller
     * that iterates the map sees that order.
     */
    public Map<String, String> getPayloadMap(){

        Map<String, String> params = new LinkedHashMap<>();
        // Null fields are stored as null values rather than skipped, since LinkedHashMap accepts
        // null, so the map always has all eleven keys.
        params.put("ORDER_ID", getOrderId());
        params.put("REQUEST_TYPE", getRequestType());
        params.put("MID", getMid());
        params.put("TXN_AMOUNT", getTxnAmount());
        params.put("CUST_ID", getCustId());
        params.put("SSO_TOKEN", getSsoToken());
        params.put("INDUSTRY_TYPE_ID", getIndustryTypeId());
        params.put("WEBSITE", getWebsite());
        params.put("CHANNEL_ID", getChannelId());
        params.put("CALLBACK_URL", getCallbackUrl());
        params.put("CHECKSUMHASH", getChecksumHash());

        // The returned map is separate from the object, so changing it leaves the fields
        // untouched.
        return params;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChecksumHash(String checksumHash) {
        this.checksumHash = checksumHash;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setIndustryTypeId(String industryTypeId) {
        this.industryTypeId = industryTypeId;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setTxnAmount(String txnAmount) {
        this.txnAmount = txnAmount;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
