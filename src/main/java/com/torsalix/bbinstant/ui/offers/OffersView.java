/*
 * Callback the offers presenter uses to make its screen open a given URL.
 */
package com.torsalix.bbinstant.ui.offers;

public interface OffersView {

    void loadUrl(String url);

}
