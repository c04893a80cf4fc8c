/*
 * Wraps a checkout error layout. The constructor inflates it and looks up the title, the
 * description and two buttons. Callers fill the texts through the setters, attach listeners
 * through the button getters, and place getRootView in their own container.
 */
package com.torsalix.bbinstant.ui.payments.errors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.kwik1.R;

public class CheckoutErrorView {
    private View rootView;
    private TextView titleText;
    private TextView descriptionText;
    private Button cancelButton;
    private Button positiveButton;

    public CheckoutErrorView(Context context) {
        // Inflated with a null parent, so the root's layout attributes from XML are dropped; the
        // parent it is later added to supplies its layout parameters.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_checkout_error, null);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        positiveButton = rootView.findViewById(R.id.btn_positive);
        titleText = rootView.findViewById(R.id.text_title);
        descriptionText = rootView.findViewById(R.id.text_description);
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public void setDescription(String text) {
        descriptionText.setText(text);
    }

    public View getRootView() {
        return rootView;
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }
}
