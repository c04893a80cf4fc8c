/*
 * Describes one showcase entry: the id of a view in the inflated showcase layout, the id of its
 * target and where to place it. When skippable is true, the target id names a showcase view
 * already placed rather than a view in the window.
 */
package com.torsalix.bbinstant.ui.widgets.showcase;

import android.view.View;

public class ShowcaseItem {
    private int targetId;
    private boolean skippable;
    private int viewId;
    private View.OnClickListener clickListener;
    private ShowcasePosition position;

    public ShowcaseItem(int viewId, int targetId, boolean skippable, ShowcasePosition pos) {
        this.viewId = viewId;
        this.targetId = targetId;
        this.skippable = skippable;
        this.position = pos;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Returns this so the listener can be chained onto the constructor call.
     */
    public ShowcaseItem setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public int getViewId() {
        return viewId;
    }

    public ShowcasePosition getPosition() {
        return position;
    }

    public int getTargetId() {
        return targetId;
    }

    public boolean isSkippable() {
        return skippable;
    }
}
