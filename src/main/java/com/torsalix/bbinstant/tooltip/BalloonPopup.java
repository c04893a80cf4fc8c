package com.torsalix.bbinstant.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A balloon shown in a PopupWindow next to an anchor view, drawn by ArrowDrawable with its arrow
 * pointing at the anchor. DEFAULT balloons show a text; CUSTOM balloons show the caller's view.
 * PopupManager keeps them by id.
 */
public class BalloonPopup {

    public enum BalloonStyle {
        DEFAULT, CUSTOM
    }

    /**
     * TOP puts the balloon above its anchor (arrow pointing down), BOTTOM below it.
     */
    public enum ArrowPosition {
        TOP, BOTTOM
    }

    private static final int ARROW_HEIGHT = 30;

    private final ViewGroup root;
    private final FrameLayout container;
    private final PopupWindow window;
    private TextView textView;
    private View anchorView;
    private int anchorId = View.NO_ID;
    private ArrowPosition position = ArrowPosition.TOP;
    private int offset;
    private int duration = -1;
    private int color = Color.DKGRAY;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private final Runnable dismissTask = this::dismiss;

    private BalloonPopup(Context context, ViewGroup root, BalloonStyle style) {
        this.root = root;
        container = new FrameLayout(context);
        if (style == BalloonStyle.DEFAULT) {
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            container.addView(textView);
        }
        window = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        applyPadding();
    }

    /**
     * Anchor ids set with setAnchorId are looked up in root.
     */
    public static BalloonPopup create(ViewGroup root, BalloonStyle style) {
        return new BalloonPopup(root.getContext(), root, style);
    }

    public static BalloonPopup create(Context context, BalloonStyle style) {
        return new BalloonPopup(context, null, style);
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * The text view of a DEFAULT balloon; null for a CUSTOM one.
     */
    public TextView getTextView() {
        return textView;
    }

    public void setContentView(View view) {
        container.removeAllViews();
        textView = null;
        container.addView(view);
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * The anchor view the balloon points at, or null when none is set or found.
     */
    public View getView() {
        if (anchorView == null && root != null && anchorId != View.NO_ID) {
            anchorView = root.findViewById(anchorId);
        }
        return anchorView;
    }

    public void setPosition(ArrowPosition position) {
        this.position = position;
    }

    /**
     * Gap in pixels between the anchor and the balloon.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyPadding();
    }

    /**
     * A positive duration closes the balloon after that many milliseconds; -1 keeps it until it
     * is dismissed.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * When true, a touch on the balloon or outside it closes it.
     */
    public void setCancelable(boolean cancelable) {
        window.setOutsideTouchable(cancelable);
        container.setOnClickListener(cancelable ? v -> dismiss() : null);
        container.setClickable(cancelable);
    }

    public void setBackgroundColor(int color) {
        this.color = color;
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        container.removeCallbacks(dismissTask);
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Shows the balloon above or below its anchor, or at the top of the screen when there is no
     * anchor.
     */
    public void show() {
        if (window.isShowing()) {
            return;
        }
        View anchor = getView();
        View parent = anchor != null ? anchor : root;
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int width = parent.getRootView().getWidth();
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = container.getMeasuredHeight();

        int arrowX = anchor != null ? location[0] + anchor.getWidth() / 2 : width / 2;
        ArrowDrawable background = new ArrowDrawable(color, position, arrowX, 0);
        background.setCornerRadius(8);
        window.setBackgroundDrawable(background);

        int y;
        if (anchor == null) {
            y = location[1] + offset;
        } else if (position == ArrowPosition.BOTTOM) {
            y = location[1] + anchor.getHeight() + offset;
        } else {
            y = location[1] - height - offset;
        }
        window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y);
        if (duration > 0) {
            container.postDelayed(dismissTask, duration);
        }
    }

    /**
     * ArrowDrawable leaves an arrow-high band at the top and bottom, so the content is inset by it.
     */
    private void applyPadding() {
        container.setPadding(paddingLeft, paddingTop + ARROW_HEIGHT, paddingRight,
                paddingBottom + ARROW_HEIGHT);
    }
}
