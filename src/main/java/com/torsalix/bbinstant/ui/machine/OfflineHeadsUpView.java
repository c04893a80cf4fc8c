/*
 * Builds the offline heads-up view from a layout and handles its two buttons: OK detaches the view
 * and records in SharedPrefs that it should not appear again, while Learn more opens a bottom
 * sheet. The view is inflated without a parent, so a caller must add getRootView() to a layout for
 * it to appear. Dismissal only removes it when that parent is a ViewGroup.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.app.kwik1.R;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class OfflineHeadsUpView {

    private TextView okButton;
    private TextView learnMoreButton;
    private View rootView;

    public OfflineHeadsUpView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_headsup_offline, null);

        okButton = rootView.findViewById(R.id.btn_ok);
        learnMoreButton = rootView.findViewById(R.id.btn_learn_more);

        // clickListener is a field initializer, which Java runs before this constructor body, so
        // it is already non-null when attached here.
        okButton.setOnClickListener(clickListener);
        learnMoreButton.setOnClickListener(clickListener);
    }

    private void dismissOfflineHeadsUp() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Do not show the heads-up again once the user acknowledged it
        SharedPrefs.getInstance().putBoolean("shouldShowOfflineHeadsUp", false);
    }

    private void showLearnMoreDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(rootView.getContext());
        View dialogView = LayoutInflater.from(getRootView().getContext()).inflate(R.layout.dialog_learn_more, null);

        // This btn_ok belongs to the dialog layout and only dismisses the sheet; it is not routed
        // through clickListener.
        Button cancelBtn = dialogView.findViewById(R.id.btn_ok);
        cancelBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });

        if (cancelBtn.getParent() instanceof View) {
            ViewCompat.setElevation((View) cancelBtn.getParent(), 99.0f);
        }

        dialogView.setBackground(new ColorDrawable(dialogView.getContext().getResources().getColor(android.R.color.transparent)));

        dialog.setContentView(dialogView);
        dialog.show();

        ((View) dialogView.getParent()).setBackground(new ColorDrawable(dialogView.getContext().getResources().getColor(android.R.color.transparent)));
    }

    private View.OnClickListener clickListener = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.btn_learn_more:
                showLearnMoreDialog();
                break;
            case R.id.btn_ok:
                dismissOfflineHeadsUp();
                break;
        }

    };

    public View getRootView() {
        return rootView;
    }
}
