/*
 * Callback for a tapped location list entry, given its View and item.
 */
package com.torsalix.bbinstant.ui.location_search;

import android.view.View;

public interface LocationItemClickListener {
    void onItemClick(View v , LocationItem item);
}
