package com.torsalix.bbinstant.ui.referral;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.app.kwik1.R;

/**
 * Asks a user who is not yet referral verified to verify; confirming runs the listener set by the
 * caller, which then opens or refreshes the machine screen.
 */
public class ReferralVerificationDialog extends DialogFragment {

    private Runnable onVerifiedListener;

    public void setOnVerifiedListener(Runnable onVerifiedListener) {
        this.onVerifiedListener = onVerifiedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.DialogTheme)
                .setTitle("Referral verification")
                .setMessage("Please verify your referral to continue.")
                .setPositiveButton("Verify", (dialog, which) -> {
                    if (onVerifiedListener != null) onVerifiedListener.run();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .create();
    }
}
