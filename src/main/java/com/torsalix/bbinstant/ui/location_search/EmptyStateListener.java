/*
 * Lets the adapter toggle a no-results panel after asynchronous filtering.
 */
package com.torsalix.bbinstant.ui.location_search;

public interface EmptyStateListener {
    void hideEmptyState();

    void showEmptyState();
}
