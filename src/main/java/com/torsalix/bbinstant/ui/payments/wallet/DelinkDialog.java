package com.torsalix.bbinstant.ui.payments.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.payments.model.PaymentType;

/**
 * Content of the sheet that confirms a delink; the caller shows getView() and wires the buttons.
 */
public class DelinkDialog {
    private View rootView;
    private Button cancelButton;
    private Button confirmButton;

    public DelinkDialog(Context context, PaymentType type) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delink, null);
        ((TextView) rootView.findViewById(R.id.text_title))
                .setText("Delink ".concat(type.getDisplayName()).concat(" wallet?"));
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
    }

    public View getView() {
        return rootView;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }
}
