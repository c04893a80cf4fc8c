/*
 * Actions a login screen asks of its presenter: requesting, sending and verifying OTPs.
 */
package com.torsalix.bbinstant.ui.login;

public interface LoginPresenter {

    void verifyOtp(String otp, String phoneNumber);

    void sendOtp(String phoneNumber);

    void requestOtp(String phoneNumber);
}
