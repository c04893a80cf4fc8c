/*
 * Lists what the presenter needs from its screen; the activity inherits getIntent and
 * startActivity.
 */
package com.torsalix.bbinstant.ui.order.summary;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface SummaryView {
    void showItems(List<SummaryItem> items);
    Context getContext();
    Intent getIntent();
    void startActivity(Intent intent);
}
