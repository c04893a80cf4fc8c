/*
 * Step logic behind LinkPaymentActivity: it receives the submitted contact, codes and resend
 * requests, maps pager positions to step keys, gives the page count, and receives each step's view
 * and any activity results.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.content.Intent;
import android.view.View;

public interface PaymentFlowController {

    //Flow Control
    void submitContact(String contact);
    void submitOtp(String otp);
    void resendOtp(String contact);
    int getFragmentKey(int page);
    int getPageCount();

    //View Connectors
    void attachEmailView(View view);
    void attachNumberView(View view);
    void attachOtpView(View view);
    void handleActivityResult(int req, int res, Intent data);
}
