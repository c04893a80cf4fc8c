/*
 * Holds the app settings returned by the settings endpoint, with Gson mapping each JSON key onto a
 * String field, and lets the object pass between Android components as a Parcelable. Gson fills an
 * instance through the no-argument constructor, so keys missing from the response stay null.
 * Parceling writes the fields in one fixed order in writeToParcel and reads them back in that
 * order in the Parcel constructor, and CREATOR is the entry point Android uses to rebuild the
 * object. Accessors return stored values unchanged, except getFreeWifiName, which substitutes a
 * default for an empty value.
 */
package com.torsalix.bbinstant.core.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SettingEntity implements Parcelable {
    /**
     * Android finds this field by the exact name CREATOR; createFromParcel delegates to the Parcel
     * constructor and newArray only allocates a sized array of nulls.
     */
    public static final Parcelable.Creator<SettingEntity> CREATOR = new Parcelable
            .Creator<SettingEntity>() {
        @Override
        public SettingEntity createFromParcel(Parcel source) {
            return new SettingEntity(source);
        }

        @Override
        public SettingEntity[] newArray(int size) {
            return new SettingEntity[size];
        }
    };
    /**
     * Every setting is stored as text, even where its key reads like a number or a flag, so
     * parsing and the null case for a missing key are left to each reader.
     */
    @SerializedName("picklist.tolerance")
    @Expose
    private String picklistTolerance;
    /**
     * SerializedName gives the exact JSON key, so renaming the Java field keeps the mapping, but
     * changing the annotation string breaks it.
     */
    @SerializedName("offers.url")
    @Expose
    private String offersUrl;
    @SerializedName("socketacktimeoutinseconds")
    @Expose
    private String socketacktimeoutinseconds;
    @SerializedName("help.kapchat.enabled")
    @Expose
    private String helpKapchatEnabled;
    @SerializedName("maxallowedpricediffbetweentrays")
    @Expose
    private String maxallowedpricediffbetweentrays;
    @SerializedName("priceparitycheck.feature")
    @Expose
    private String priceparitycheckFeature;
    @SerializedName("sodexo.tpin.endpoint")
    @Expose
    private String sodexoTpinEndpoint;
    @SerializedName("mqtt.client.qos")
    @Expose
    private String mqttClientQos;
    @SerializedName("va.upgrade.check.enabled")
    @Expose
    private String vaUpgradeCheckEnabled;
    @SerializedName("sodexo.registration.endpoint")
    @Expose
    private String sodexoRegistrationEndpoint;
    /**
     * The server address and its port arrive as separate strings, so a caller combining them must
     * parse the port and handle either one being null.
     */
    @SerializedName("websocketserveripaddress")
    @Expose
    private String websocketserveripaddress;
    @SerializedName("websocketserverport")
    @Expose
    private String websocketserverport;
    @SerializedName("mqtt.server.endpoint")
    @Expose
    private String mqttServerEndpoint;
    @SerializedName("avail.paytm.offers")
    @Expose
    private String availPaytmOffers;
    @SerializedName("help.phone.no")
    @Expose
    private String helpPhoneNo;
    @SerializedName("referralcredit")
    @Expose
    private String referralcredit;
    @SerializedName("referral.min.txn.for.credit")
    @Expose
    private String referralMinTxnForCredit;
    @SerializedName("signupcreditamount")
    @Expose
    private String signupcreditamount;
    @SerializedName("va.upgrade.latest.apk.link")
    @Expose
    private String vaUpgradeLatestApkLink;
    @SerializedName("picklist.feature")
    @Expose
    private String picklistFeature;
    @SerializedName("offline.connect.retry")
    @Expose
    private String offlineConnectRetry;
    @SerializedName("offline.enabled")
    @Expose
    private String offlineEnabled;
    @SerializedName("qosUrl")
    @Expose
    private String qosUrl;
    /**
     * The Java name differs from its JSON key machine.wifi.freewifi, and this is the one field
     * with a fallback, applied in its getter rather than at parse time.
     */
    @SerializedName("machine.wifi.freewifi")
    @Expose
    private String freeWifiName;

    /**
     * Gson uses this constructor, so every field starts null and stays null for any key the
     * response lacks.
     */
    public SettingEntity() {
    }

    /**
     * readValue returns null for a value written as null, so absent settings survive a round trip
     * as null rather than as empty strings; the String class loader is enough because only strings
     * are stored.
     */
    protected SettingEntity(Parcel in) {
        this.picklistTolerance = (String) in.readValue(String.class.getClassLoader());
        // Each read takes the next value in write order; if the read for offersUrl were dropped,
        // offersUrl would receive the socketacktimeoutinseconds value and every later field its
        // successor's.
        this.offersUrl = (String) in.readValue(String.class.getClassLoader());
        this.socketacktimeoutinseconds = (String) in.readValue(String.class.getClassLoader());
        this.helpKapchatEnabled = (String) in.readValue(String.class.getClassLoader());
        this.maxallowedpricediffbetweentrays = (String) in.readValue(String.class.getClassLoader
                ());
        this.priceparitycheckFeature = (String) in.readValue(String.class.getClassLoader());
        this.sodexoTpinEndpoint = (String) in.readValue(String.class.getClassLoader());
        this.mqttClientQos = (String) in.readValue(String.class.getClassLoader());
        this.vaUpgradeCheckEnabled = (String) in.readValue(String.class.getClassLoader());
        this.sodexoRegistrationEndpoint = (String) in.readValue(String.class.getClassLoader());
        this.websocketserveripaddress = (String) in.readValue(String.class.getClassLoader());
        this.websocketserverport = (String) in.readValue(String.class.getClassLoader());
        this.mqttServerEndpoint = (String) in.readValue(String.class.getClassLoader());
        this.availPaytmOffers = (String) in.readValue(String.class.getClassLoader());
        this.helpPhoneNo = (String) in.readValue(String.class.getClassLoader());
        this.referralcredit = (String) in.readValue(String.class.getClassLoader());
        this.referralMinTxnForCredit = (String) in.readValue(String.class.getClassLoader());
        this.signupcreditamount = (String) in.readValue(String.class.getClassLoader());
        this.vaUpgradeLatestApkLink = (String) in.readValue(String.class.getClassLoader());
        this.picklistFeature = (String) in.readValue(String.class.getClassLoader());
        this.offlineConnectRetry = (String) in.readValue(String.class.getClassLoader());
        this.offlineEnabled = (String) in.readValue(String.class.getClassLoader());
        this.qosUrl = (String) in.readValue(String.class.getClassLoader());
        this.freeWifiName = (String) in.readValue(String.class.getClassLoader());
    }

    //region Getters/Setters
    public String getPicklistTolerance() {
        return picklistTolerance;
    }

    public void setPicklistTolerance(String picklistTolerance) {
        this.picklistTolerance = picklistTolerance;
    }

    public String getOffersUrl() {
        return offersUrl;
    }

    public void setOffersUrl(String offersUrl) {
        this.offersUrl = offersUrl;
    }

    /**
     * Returned as text, so a caller needing a number must parse it and handle null or non-numeric
     * values.
     */
    public String getSocketacktimeoutinseconds() {
        return socketacktimeoutinseconds;
    }

    public void setSocketacktimeoutinseconds(String socketacktimeoutinseconds) {
        this.socketacktimeoutinseconds = socketacktimeoutinseconds;
    }

    public String getHelpKapchatEnabled() {
        return helpKapchatEnabled;
    }

    public void setHelpKapchatEnabled(String helpKapchatEnabled) {
        this.helpKapchatEnabled = helpKapchatEnabled;
    }

    public String getMaxallowedpricediffbetweentrays() {
        return maxallowedpricediffbetweentrays;
    }

    public void setMaxallowedpricediffbetweentrays(String maxallowedpricediffbetweentrays) {
        this.maxallowedpricediffbetweentrays = maxallowedpricediffbetweentrays;
    }

    public String getPriceparitycheckFeature() {
        return priceparitycheckFeature;
    }

    public void setPriceparitycheckFeature(String priceparitycheckFeature) {
        this.priceparitycheckFeature = priceparitycheckFeature;
    }

    public String getSodexoTpinEndpoint() {
        return sodexoTpinEndpoint;
    }

    public void setSodexoTpinEndpoint(String sodexoTpinEndpoint) {
        this.sodexoTpinEndpoint = sodexoTpinEndpoint;
    }

    public String getMqttClientQos() {
        return mqttClientQos;
    }

    public void setMqttClientQos(String mqttClientQos) {
        this.mqttClientQos = mqttClientQos;
    }

    public String getVaUpgradeCheckEnabled() {
        return vaUpgradeCheckEnabled;
    }

    public void setVaUpgradeCheckEnabled(String vaUpgradeCheckEnabled) {
        this.vaUpgradeCheckEnabled = vaUpgradeCheckEnabled;
    }

    public String getSodexoRegistrationEndpoint() {
        return sodexoRegistrationEndpoint;
    }

    public void setSodexoRegistrationEndpoint(String sodexoRegistrationEndpoint) {
        this.sodexoRegistrationEndpoint = sodexoRegistrationEndpoint;
    }

    public String getWebsocketserveripaddress() {
        return websocketserveripaddress;
    }

    public void setWebsocketserveripaddress(String websocketserveripaddress) {
        this.websocketserveripaddress = websocketserveripaddress;
    }

    public String getWebsocketserverport() {
        return websocketserverport;
    }

    public void setWebsocketserverport(String websocketserverport) {
        this.websocketserverport = websocketserverport;
    }

    public String getMqttServerEndpoint() {
        return mqttServerEndpoint;
    }

    public void setMqttServerEndpoint(String mqttServerEndpoint) {
        this.mqttServerEndpoint = mqttServerEndpoint;
    }

    public String getAvailPaytmOffers() {
        return availPaytmOffers;
    }

    public void setAvailPaytmOffers(String availPaytmOffers) {
        this.availPaytmOffers = availPaytmOffers;
    }

    public String getHelpPhoneNo() {
        return helpPhoneNo;
    }

    public void setHelpPhoneNo(String helpPhoneNo) {
        this.helpPhoneNo = helpPhoneNo;
    }

    public String getReferralcredit() {
        return referralcredit;
    }

    public void setReferralcredit(String referralcredit) {
        this.referralcredit = referralcredit;
    }

    public String getReferralMinTxnForCredit() {
        return referralMinTxnForCredit;
    }

    public void setReferralMinTxnForCredit(String referralMinTxnForCredit) {
        this.referralMinTxnForCredit = referralMinTxnForCredit;
    }

    public String getSignupcreditamount() {
        return signupcreditamount;
    }

    public void setSignupcreditamount(String signupcreditamount) {
        this.signupcreditamount = signupcreditamount;
    }

    public String getVaUpgradeLatestApkLink() {
        return vaUpgradeLatestApkLink;
    }

    public void setVaUpgradeLatestApkLink(String vaUpgradeLatestApkLink) {
        this.vaUpgradeLatestApkLink = vaUpgradeLatestApkLink;
    }

    public String getPicklistFeature() {
        return picklistFeature;
    }

    public void setPicklistFeature(String picklistFeature) {
        this.picklistFeature = picklistFeature;
    }

    /**
     * Returned as written by the server, so a caller needing a count must parse it and handle
     * null.
     */
    public String getOfflineConnectRetry() {
        return offlineConnectRetry;
    }

    public void setOfflineConnectRetry(String offlineConnectRetry) {
        this.offlineConnectRetry = offlineConnectRetry;
    }

    /**
     * Flag-like values stay strings, so checks against them depend on the exact text the server
     * sends, and null means the key was absent.
     */
    public String getOfflineEnabled() {
        return offlineEnabled;
    }

    public void setOfflineEnabled(String offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public String getFreeWifiName() {
        // TextUtils.isEmpty is true for both null and "", so a response lacking
        // machine.wifi.freewifi and one giving it an empty value both return the default.
        if (TextUtils.isEmpty(freeWifiName)) {
            return "Kiosk_Free_Wifi";
        }
        return freeWifiName;
    }

    public void setFreeWifiName(String freeWifiName) {
        // The raw value is stored, including null or empty; the default is applied only on read,
        // so writeToParcel still writes the raw field.
        this.freeWifiName = freeWifiName;
    }

    public String getQosUrl() {
        return qosUrl;
    }

    public void setQosUrl(String qosUrl) {
        this.qosUrl = qosUrl;
    }
    //endregion

    //region Parcelable
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The write order is the wire format shared with the Parcel constructor. Add any new field at
     * the same position in both methods, or the values read back will shift. qosUrl is written
     * before freeWifiName here, in the same order as they are declared, and the constructor matches
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, so a null field is written as null and comes
        // back as null in the Parcel constructor.
        dest.writeValue(this.picklistTolerance);
        dest.writeValue(this.offersUrl);
        dest.writeValue(this.socketacktimeoutinseconds);
        dest.writeValue(this.helpKapchatEnabled);
        dest.writeValue(this.maxallowedpricediffbetweentrays);
        dest.writeValue(this.priceparitycheckFeature);
        dest.writeValue(this.sodexoTpinEndpoint);
        dest.writeValue(this.mqttClientQos);
        dest.writeValue(this.vaUpgradeCheckEnabled);
        dest.writeValue(this.sodexoRegistrationEndpoint);
        dest.writeValue(this.websocketserveripaddress);
        dest.writeValue(this.websocketserverport);
        dest.writeValue(this.mqttServerEndpoint);
        dest.writeValue(this.availPaytmOffers);
        dest.writeValue(this.helpPhoneNo);
        dest.writeValue(this.referralcredit);
        dest.writeValue(this.referralMinTxnForCredit);
        dest.writeValue(this.signupcreditamount);
        dest.writeValue(this.vaUpgradeLatestApkLink);
        dest.writeValue(this.picklistFeature);
        dest.writeValue(this.offlineConnectRetry);
        dest.writeValue(this.offlineEnabled);
        dest.writeValue(this.qosUrl);
        dest.writeValue(this.freeWifiName);
    }
    //endregion
}
