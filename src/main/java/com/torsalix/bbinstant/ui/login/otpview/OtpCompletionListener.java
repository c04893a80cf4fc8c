/*
 * Callback that receives the full OTP string once the input reaches its configured length.
 */
package com.torsalix.bbinstant.ui.login.otpview;

public interface OtpCompletionListener {
    void onOtpCompleted(String otp);
}
