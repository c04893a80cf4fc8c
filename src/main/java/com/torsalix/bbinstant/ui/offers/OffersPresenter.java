/*
 * Decides which address the offers screen opens, using the fragment's arguments bundle.
 */
package com.torsalix.bbinstant.ui.offers;

import android.os.Bundle;

public interface OffersPresenter {

    void loadFromArguments(Bundle arguments);

}
