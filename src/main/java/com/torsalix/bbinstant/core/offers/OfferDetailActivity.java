/*
 * Shows the details of one payment offer. onCreate inflates the layout, binds the views, and reads
 * the serialized offer from the "data" extra. It then fills four text views with the offer's main
 * text, description, terms and steps, each passed through FormatUtils.replaceEscapedNewlines. The
 * close icon goes back.
 */
package com.torsalix.bbinstant.core.offers;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.util.FormatUtils;

public class OfferDetailActivity extends AppCompatActivity {

    private TextView mainTextView, descriptionView, tncView, howToUseView;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);
        // The view fields stay null until bindViews runs, so it must come before the setText calls
        // below.
        bindViews();

        // The caller must put an OfferData.PaymentOffer under "data". The lines below use it
        // without a null check.
        OfferData.PaymentOffer paymentOffer = (OfferData.PaymentOffer) getIntent().getSerializableExtra("data");
        mainTextView.setText(FormatUtils.replaceEscapedNewlines(paymentOffer.getMainText()));
        descriptionView.setText(FormatUtils.replaceEscapedNewlines(paymentOffer.getSubText()));
        tncView.setText(FormatUtils.replaceEscapedNewlines(paymentOffer.getTermsAndCondition()));
        howToUseView.setText(FormatUtils.replaceEscapedNewlines(paymentOffer.getStepsToUse()));
    }

    private void bindViews() {
        mainTextView = findViewById(R.id.text_main);
        descriptionView = findViewById(R.id.text_description);
        tncView = findViewById(R.id.text_tnc);
        howToUseView = findViewById(R.id.text_howto_use);
        closeButton = findViewById(R.id.ic_close);
        closeButton.setOnClickListener(view -> onBackPressed());
    }
}
