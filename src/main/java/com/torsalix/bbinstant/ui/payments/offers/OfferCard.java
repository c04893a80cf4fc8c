/*
 * Base offer card. The constructor inflates the offer template and exposes its title, description
 * and terms views to subclasses, which fill them; callers take the result through getView.
 */
package com.torsalix.bbinstant.ui.payments.offers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.kwik1.R;

public class OfferCard {
    protected View rootView;

    protected TextView titleText;
    protected TextView descriptionText;
    protected TextView tncText;

    /**
     * context must be an Activity because the constructor casts it to reach the window; any other
     * Context throws ClassCastException.
     */
    public OfferCard(@NonNull Context context, int inViewId) {
        // Inflated without a parent, so the template root's layout attributes apply only once the
        // caller adds getView to a container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_offer_template, null);
        // The looked-up view is not used further
        ((Activity) context)
                .getWindow()
                .getDecorView()
                .findViewById(inViewId);

        titleText = rootView.findViewById(R.id.text_main);
        descriptionText = rootView.findViewById(R.id.text_description);
        tncText = rootView.findViewById(R.id.text_tnc);
    }

    public View getView() {
        return rootView;
    }


}
