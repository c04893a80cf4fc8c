package com.torsalix.bbinstant.ui.login.request;

/**
 * The resend body: the channel set here is sent as {"channel": ...}.
 */
public class ResendOtpRequest {

  private String channel;

  public void setChannel(String channel) {
    this.channel = channel;
  }
}
