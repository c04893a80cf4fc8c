package com.torsalix.bbinstant.ui.login.request;

/**
 * Holds no fields, so the channel set here is not sent in the request body.
 */
public class ResendOtpRequest {

  public void setChannel(String channel) {
    // Channel is not stored
  }
}
