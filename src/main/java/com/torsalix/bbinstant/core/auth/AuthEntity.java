/*
 * Holds a token response (service name, API version, access token and scope) that Gson fills from
 * JSON by the serialized names and that can pass between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel copy the four fields in one fixed order.
 */
package com.torsalix.bbinstant.core.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AuthEntity implements Parcelable {

    @Expose
    @SerializedName("serviceName")
    private String serviceName;

    @Expose
    @SerializedName("apiVersion")
    private String apiVersion;

    @Expose
    @SerializedName("accessToken")
    private String accessToken;

    @Expose
    @SerializedName("scope")
    private String scope;

    public final static Parcelable.Creator<AuthEntity> CREATOR = new Creator<AuthEntity>() {

        @Override
        public AuthEntity createFromParcel(Parcel in) {
            return new AuthEntity(in);
        }

        @Override
        public AuthEntity[] newArray(int size) {
            return (new AuthEntity[size]);
        }

    };

    /**
     * Reads in exactly the order writeToParcel writes: serviceName, apiVersion, accessToken,
     * scope. Changing one order without the other puts values into the wrong fields. readValue and
     * writeValue carry nulls, so an unset field comes back as null.
     */
    protected AuthEntity(Parcel in) {
        this.serviceName = ((String) in.readValue((String.class.getClassLoader())));

        this.apiVersion = ((String) in.readValue((String.class.getClassLoader())));
        this.accessToken = ((String) in.readValue((String.class.getClassLoader())));
        this.scope = ((String) in.readValue((String.class.getClassLoader())));
    }

    /**
     * Gson uses this no-arg constructor when it builds an instance from JSON.
     */
    public AuthEntity() {

    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(serviceName);

        dest.writeValue(apiVersion);
        dest.writeValue(accessToken);
        dest.writeValue(scope);

    }
}
