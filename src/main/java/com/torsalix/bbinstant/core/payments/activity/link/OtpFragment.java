/*
 * Collects a one-time code for the link flow and offers three actions through one click listener:
 * submit, which checks the code's length and passes it to the activity's submitOtp; resend, which
 * asks for a new code for the contact shown on screen; and change, which goes back one step.
 * setDetails fills in the description and contact text, and the root view is handed to
 * attachOtpView on creation and whenever the page becomes visible.
 */
package com.torsalix.bbinstant.core.payments.activity.link;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.kwik1.R;

public class OtpFragment extends Fragment {

    protected View rootView;
    protected EditText otpInput;
    protected TextView phoneText;
    protected Button submitButton;
    protected Button resendButton;
    protected Button changeButton;
    protected ImageView logo;
    protected TextView descriptionText;
    protected LinkPaymentActivity activity;
    private View.OnClickListener clickListener = v -> {
        switch(v.getId()) {
            case R.id.btn_resend:
                // Resends to whatever contact text setDetails last placed in phoneText.
                activity.resendOtp(phoneText.getText().toString());
                break;
            case R.id.btn_submit:
                if(isOtpValid()) {
                    activity.submitOtp(otpInput.getText().toString());
                } else {
                    otpInput.setError("Invalid OTP");
                }
                break;
            case R.id.btn_change:
                // onBackPressed moves the pager back one page, returning the user to the step
                // where the contact was entered.
                activity.onBackPressed();
                break;
        }
    };

    private boolean isOtpValid() {
        // Only the length is checked: "1234" and "123456" pass, while "123" and "1234567" fail.
        return otpInput.getText().toString().length() >= 4 && otpInput.getText().toString().length() <= 6;
    }

    /**
     * Does nothing if the view has not been created yet; the values are not kept for later, so
     * they must be sent again once the view exists.
     */
    public void setDetails(Bundle details) {
        if(descriptionText != null && phoneText != null) {
            descriptionText.setText(details.getString("description"));
            phoneText.setText(details.getString("contact"));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LinkPaymentActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verify_otp, container, false );
        activity = (LinkPaymentActivity)getActivity();

        submitButton = rootView.findViewById(R.id.btn_submit);
        resendButton = rootView.findViewById(R.id.btn_resend);
        phoneText = rootView.findViewById(R.id.text_phone);
        otpInput = rootView.findViewById(R.id.et_otp);
        descriptionText = rootView.findViewById(R.id.text_description);
        logo = rootView.findViewById(R.id.logo);
        changeButton = rootView.findViewById(R.id.btn_change);
        changeButton.setOnClickListener(clickListener);

        submitButton.setOnClickListener(this.clickListener);
        resendButton.setOnClickListener(clickListener);

        // Unlike the other steps, no description is set here; the text comes only from setDetails.
        logo.setImageResource(activity.paymentInfo.getLogoResId());

        activity.attachOtpView(rootView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && activity != null){
            activity.attachOtpView(rootView);
        }
    }
}
