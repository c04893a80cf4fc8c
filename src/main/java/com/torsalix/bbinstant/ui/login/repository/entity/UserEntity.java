package com.torsalix.bbinstant.ui.login.repository.entity;

import androidx.annotation.Keep;

import c.b.b.w.a;
import c.b.b.w.c_2;

/**
 * Kept from shrinking because its fields are filled by JSON field names, not by code.
 */
@Keep
public class UserEntity {

  @a @c_2("user") private UserInfo user;

  public UserInfo getUser() {
    return user;
  }

  public void setUser(UserInfo user) {
    this.user = user;
  }

  /**
   * Field names in JSON come from the annotations; the referral code is read from "referalCode",
   * spelled that way.
   */
  public static class UserInfo {

    @a @c_2("firstName") private String firstName;

    @a @c_2("name") private String name;

    @a @c_2("phoneNo") private String phoneNo;

    @a @c_2("email") private String email;

    @a @c_2("isReturningUser") private boolean isReturningUser;

    @a @c_2("clientId") private String clientId;

    @a @c_2("clientSecret") private String clientSecret;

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

    /**
     * Does nothing, so any last name passed in is dropped.
     */
    public void setLastName(String lastName) {
      // Last name is not stored
    }

    public boolean isReturningUser() {
      return isReturningUser;
    }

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
     * The JSON key keeps this spelling; the server sends and expects "referalCode".
     */
    @a
    @c_2("referalCode")
    private String referralCode;

    public void setReferralCode(String referralCode) {
      this.referralCode = referralCode;
    }

    public String getReferralCode() {
      return referralCode;
    }
  }
}
