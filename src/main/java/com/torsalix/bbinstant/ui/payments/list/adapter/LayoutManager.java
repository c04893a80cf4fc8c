/*
 * A LinearLayoutManager for the payments list whose child layout pass catches any exception thrown
 * by the superclass, prints its stack trace and carries on.
 */
package com.torsalix.bbinstant.ui.payments.list.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }

    public LayoutManager(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Layout failures are logged instead of crashing the list.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // After a caught exception this layout pass ends early, so children may stay partly
            // laid out until the next pass.
            e.printStackTrace();
        }
    }
}
