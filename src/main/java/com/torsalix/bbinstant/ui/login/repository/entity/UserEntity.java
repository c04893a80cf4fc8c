/*
 * Gson model of the user registration response, whose top level holds one user object. Every field
 * carries @Expose and @SerializedName, so it maps by the given JSON key and stays included when
 * Gson handles only exposed fields. @Keep stops shrinking from removing the class, which Gson
 * reaches by reflection.
 */
package com.torsalix.bbinstant.ui.login.repository.entity;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class UserEntity {

  @Expose @SerializedName("user") private UserInfo user;

  public UserInfo getUser() {
    return user;
  }

  public void setUser(UserInfo user) {
    this.user = user;
  }

  /**
   * Static nested, so Gson can create it without an outer UserEntity instance.
   */
  public static class UserInfo {

    @Expose @SerializedName("firstName") private String firstName;

    @Expose @SerializedName("name") private String name;

    @Expose @SerializedName("phoneNo") private String phoneNo;

    @Expose @SerializedName("email") private String email;

    /**
     * Primitive booleans here and below read false when the key is absent from the JSON.
     */
    @Expose @SerializedName("isReturningUser") private boolean isReturningUser;

    @Expose @SerializedName("clientId") private String clientId;

    @Expose @SerializedName("clientSecret") private String clientSecret;

    public String getClientId() {
      return clientId;
    }

    public void setClientId(String clientId) {
      this.clientId = clientId;
    }

    public void setReturningUser(boolean returningUser) {
      this.isReturningUser = returningUser;
    }

    public String getClientSecret() {
      return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
      this.clientSecret = clientSecret;
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getFirstName() {
      return firstName;
    }

    public void setFirstName(String firstName) {
      this.firstName = firstName;
    }

    public void setLastName(String lastName) {
      // Last name is not stored
    }

    public boolean isReturningUser() {
      return isReturningUser;
    }

    /**
     * name, whitelisted and referralVerified have no setters, so their values come only from
     * parsed JSON.
     */
    public String getName() {
      return name;
    }

    public void setPhoneNo(String phoneNo) {
      this.phoneNo = phoneNo;
    }

    public String getPhoneNo() {
      return phoneNo;
    }



    /**
     * The JSON key referalCode maps onto the referralCode field and its accessors.
     */
    @Expose
    @SerializedName("referalCode")
    private String referralCode;

    public void setReferralCode(String referralCode) {
      this.referralCode = referralCode;
    }

    public String getReferralCode() {
      return referralCode;
    }

    @Expose @SerializedName("whitelisted") private boolean whitelisted;

    @Expose @SerializedName("referralVerified") private boolean referralVerified;

    public boolean isWhitelisted() {
      return whitelisted;
    }

    public boolean isReferralVerified() {
      return referralVerified;
    }
  }
}
