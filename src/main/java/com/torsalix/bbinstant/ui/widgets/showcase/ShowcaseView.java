/*
 * Moves views out of an inflated layout and places them over the activity window, above a
 * semi-transparent overlay, each next to a target view. The Builder gathers the items, color and
 * layout. show() adds the overlay and this view to the window's top-level container and listens
 * for global layouts. On each layout pass, layoutItems places the items not yet recorded in
 * pointList. Skippable items are chained below earlier placed items, the rest go beside views
 * found in the container. dismiss() undoes show(), and all touches on the overlay and on this view
 * are consumed.
 */
package com.torsalix.bbinstant.ui.widgets.showcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.torsalix.bbinstant.App;

import java.util.LinkedList;

public class ShowcaseView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

    private View layoutView;
    /**
     * Items in the order they were added; a skippable item can only anchor to an item that has
     * already been attached.
     */
    private LinkedList<ShowcaseItem> items;
    // Consumes every touch so the content underneath can't be used while the showcase is visible
    private View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return true;
        }
    };
    /**
     * One entry per attached item view with the point it was placed at; onGlobalLayout compares
     * its size with items to tell when placement is done.
     */
    private ViewPointList pointList;
    private FrameLayout overlay;
    private int overlayColor;
    private Activity activity;
    private ViewGroup container;

    private ShowcaseView(Context context) {
        super(context);
        overlay = new FrameLayout(context);
        overlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Half alpha on the overlay lets the window show through whatever color is set.
        overlay.setAlpha(0.5f);
        overlayColor = Color.DKGRAY;
        overlay.setBackgroundColor(overlayColor);

        items = new LinkedList<>();
        pointList = new ViewPointList();

        overlay.setOnTouchListener(touchBlocker);
        setOnTouchListener(touchBlocker);
    }

    private ShowcaseView(Builder builder) {
        this(builder.activity);

        activity = builder.activity;
        layoutView = builder.customView;
        // Builder defaults this to 0, which is Color.TRANSPARENT, when setOverlayColor is never
        // called, so the DKGRAY set above is replaced.
        overlayColor = builder.overlayColor;
        overlay.setBackgroundColor(overlayColor);
        items = builder.items;
    }

    /**
     * Uses layout-param sizes, not measured ones; e.g. target at (100,200) with width 80 and
     * height 40 gives (140,220).
     */
    private Point centerOf(View view) {
        Point init = getScreenLocation(view);
        init.x += view.getLayoutParams().width / 2;
        init.y += view.getLayoutParams().height / 2;

        return init;
    }

    /**
     * Offsets the target's top by the target's own height.
     */
    private Point belowPoint(View view, View targetView) {
        // E.g. a target whose top is at y=300 and whose measured height is 50 gives y=350 with x
        // unchanged.
        Point init = getScreenLocation(targetView);
        init.y += targetView.getHeight();
        return init;
    }

    private Point getPointFor(View view, View targetView, ShowcasePosition pos) {

        switch (pos) {
            case LEFT:
                return leftOfPoint(view, targetView);
            case TOP:
                return getScreenLocation(targetView);
            case BOTTOM:
                return belowPoint(view, targetView);
            case RIGHT:
                return rightOfPoint(view, targetView);
            case CENTER:
                return centerOf(targetView);
            case CENTER_CENTER:
                return centerOverPoint(view, targetView);
        }

        // Reached only if a constant is added to ShowcasePosition without a case here.
        throw new IllegalArgumentException();
    }

    private void attachAtPoint(View view, ViewPointList.ViewPoint point, ShowcasePosition pos) {
        // The cast requires the inflated layout's root to give its children
        // FrameLayout.LayoutParams.
        LayoutParams params = (LayoutParams) view.getLayoutParams();

        // Place the view just below the previously attached view
        Point padding = new Point();
        padding.x = point.point.x;
        // E.g. an anchor recorded at (40,500) with height 60 puts this view at (40,560); pos is
        // not used.
        padding.y = point.point.y + point.view.getLayoutParams().height;

        // Margins are added to, not replaced, so margins from the layout XML shift the result.
        params.leftMargin += padding.x;
        params.topMargin += padding.y;
        view.setLayoutParams(params);

        // A view can have only one parent, so it is detached from the inflated layout before being
        // added here.
        if (view.getParent() != null)
            ((ViewGroup) layoutView).removeView(view);

        // The recorded point lets later skippable items chain below this one.
        pointList.addPoint(view, padding);
        addView(view);
    }

    private Point getScreenLocation(View v) {
        int[] loc = new int[2];

        v.getLocationOnScreen(loc);

        return new Point(loc[0], loc[1]);
    }

    private Point centerOverPoint(View view, View targetView) {
        Point point = centerOf(targetView);

        // E.g. target center (140,220) and a 100x40 item give (90,200), so the item's center sits
        // on the target's center.
        point.x -= view.getLayoutParams().width / 2;
        point.y -= view.getLayoutParams().height / 2;

        return point;
    }

    private void attachRelative(View view, View targetView, ShowcasePosition position) {

        Point point = getPointFor(view, targetView, position);
        LayoutParams params = (LayoutParams) view.getLayoutParams();

        params.leftMargin += point.x;
        params.topMargin += point.y;
        view.setLayoutParams(params);

        if (view.getParent() != null)
            ((ViewGroup) this.layoutView).removeView(view);

        pointList.addPoint(view, point);
        addView(view);
    }

    private Point leftOfPoint(View view, View targetView) {
        Point init = getScreenLocation(targetView);
        // E.g. target at x=200 and an item 120 wide give x=80, so the item's right edge touches
        // the target's left edge.
        init.x -= view.getLayoutParams().width;
        return init;
    }

    private Point rightOfPoint(View view, View targetView) {
        Point init = getScreenLocation(targetView);
        init.x += targetView.getLayoutParams().width;
        return init;
    }

    /**
     * Requires show() to have run, otherwise container is null. The global layout listener is
     * removed.
     */
    public void dismiss() {
        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The overlay is a separate child of the container, so it has to be removed along with
        // this view.
        container.removeView(overlay);
        container.removeView(this);
    }

    protected void layoutItems() {
        if (layoutView == null)
            return;

        // Items are placed only when the custom layout is a ViewGroup.
        if (layoutView instanceof ViewGroup) {

            for (ShowcaseItem current : items) {
                View itemView = layoutView.findViewById(current.getViewId());

                if (!current.isSkippable()) {
                    // Non-skippable targets are looked up in the whole window container, so any
                    // activity view can be used.
                    View anchorView = container.findViewById(current.getTargetId());

                    if (itemView != null && anchorView != null) {
                        if (current.getClickListener() != null)
                            itemView.setOnClickListener(current.getClickListener());
                        attachRelative(itemView, anchorView, current.getPosition());
                    }

                } else {
                    // Skippable targets are matched by id against item views attached in this pass
                    // or an earlier one.
                    ViewPointList.ViewPoint anchorPoint = pointList.findByViewId(current.getTargetId());

                    if (anchorPoint != null && itemView != null) {
                        if (current.getClickListener() != null)
                            itemView.setOnClickListener(current.getClickListener());
                        attachAtPoint(itemView, anchorPoint, current.getPosition());
                    }
                }
            }
        }
    }

    public void show() {

        // Walk up from the content view to the window's top-level container
        container = (ViewGroup) activity.findViewById(android.R.id.content).getParent().getParent().getParent().getParent();

        if (container == null) {
            return;
        }

        // Items are placed from the layout callback because screen locations and sizes are only
        // known after the container has laid out.
        container.getViewTreeObserver().addOnGlobalLayoutListener(this);
        container.addView(overlay);
        // Added after the overlay, so this view and its items are drawn above it.
        container.addView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // Any view given this as its click listener closes the showcase.
        dismiss();
    }

    @Override
    public void onGlobalLayout() {
        // Each item that is placed adds one point, so equal sizes end the work; until then every
        // layout pass tries again.
        if (pointList.size() == items.size())
            return;

        layoutItems();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private class ViewPointList extends LinkedList<ViewPointList.ViewPoint> {

        public boolean addPoint(View view, Point point) {
            return super.add(new ViewPoint(view, point));
        }

        public ViewPoint findByViewId(int id) {
            // Linear search that returns the first attached view with a matching id, or null when
            // there is none.
            for (ViewPoint v : this) {
                if (v.view.getId() == id)
                    return v;
            }

            return null;
        }

        public class ViewPoint {
            private View view;
            private Point point;

            public ViewPoint(View view, Point point) {
                this.view = view;
                this.point = point;
            }
        }
    }

    public static class Builder {
        private int overlayColor;
        private LinkedList<ShowcaseItem> items;
        private View customView;
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            items = new LinkedList<>();
        }

        public Builder setOverlayColor(int color) {
            this.overlayColor = color;
            return this;
        }

        public Builder addItem(ShowcaseItem item) {
            items.add(item);
            return this;
        }

        public ShowcaseView build() {
            return new ShowcaseView(this);
        }

        /**
         * Inflated with a null root, so the root's own XML layout params are dropped; without an
         * activity, the application instance provides the inflater.
         */
        public Builder inflateLayout(int layoutId) {
            LayoutInflater inflater = null;
            if (activity != null)
                inflater = activity.getLayoutInflater();
            else
                inflater = LayoutInflater.from(App.getInstance());

            customView = inflater.inflate(layoutId, null);
            return this;
        }
    }
}
