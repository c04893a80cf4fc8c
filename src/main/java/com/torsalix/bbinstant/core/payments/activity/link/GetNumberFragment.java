/*
 * Collects a phone number for the link flow: on Continue the typed text is checked with
 * FormatUtils.isValidPhone and, if it passes, passed as-is to the host activity's submitContact;
 * otherwise an error is shown on the field. Whenever the view is created or the page becomes
 * visible, the root view is handed to attachNumberView so the controller works against the current
 * layout.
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
import com.torsalix.bbinstant.util.FormatUtils;

public class GetNumberFragment extends Fragment {

    protected View rootView;
    protected Button continueButton;
    protected EditText phoneInput;
    protected ImageView logo;
    protected TextView descriptionText;
    protected LinkPaymentActivity activity;

    private View.OnClickListener continueListener = v -> {
        if(v.getId() == R.id.btn_continue) {
            submitPhone();
        }
    };

    private void submitPhone() {
        // The text is read again for submission, so the string passed on is exactly the one that
        // was validated, with no trimming.
        if(FormatUtils.isValidPhone(phoneInput.getText().toString())) {
            activity.submitContact(phoneInput.getText().toString());
        } else {
            phoneInput.setError("Enter a valid Phone number");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (LinkPaymentActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_get_number, container, false );
        // The cast requires a LinkPaymentActivity host; paymentInfo below must already be set by
        // that activity.
        activity = (LinkPaymentActivity)getActivity();

        continueButton = rootView.findViewById(R.id.btn_continue);
        phoneInput = rootView.findViewById(R.id.et_phone);
        descriptionText = rootView.findViewById(R.id.text_description);
        logo = rootView.findViewById(R.id.logo);
        logo.setImageResource(activity.paymentInfo.getLogoResId());
        descriptionText.setText(rootView
                .getContext()
                .getString(R.string.link_payment_description,
                        activity.paymentInfo.getDisplayName()));

        continueButton.setOnClickListener(this.continueListener);

        // Registers this layout with the controller right after it is built.
        activity.attachNumberView(rootView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-registers on becoming visible; the null check skips hints that arrive before
        // attachment.
        if(isVisibleToUser && activity != null){
            activity.attachNumberView(rootView);
        }
    }
}
