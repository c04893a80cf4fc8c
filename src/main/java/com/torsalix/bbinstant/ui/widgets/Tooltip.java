/*
 * Builds, at creation, a full-width banner with an icon, a message of up to two lines and a close
 * button inside this FrameLayout. show finds the tooltip in the activity's content view by its tag
 * and sets its top margin to the anchor's bottom edge; dismiss slides and fades the banner out,
 * then removes the tooltip from that view. Registered as a global-layout listener, it repeats show
 * on each layout pass.
 */
package com.torsalix.bbinstant.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.kwik1.R;

public class Tooltip extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The activity's content view, found in buildViews; show, dismiss and setAnchor(int) all work
     * inside it.
     */
    private ViewGroup container;
    private View anchorView;

    private LinearLayout tooltipLayout;
    private String message;
    private int iconResId;
    private int backgroundColor;
    private boolean closeBtnEnabled;
    private TooltipCloseListener closeListener;

    /**
     * dismiss only starts the animation, so the close listener runs before the tooltip leaves the
     * container.
     */
    private OnClickListener closeClickListener = v -> {
        dismiss();

        if(closeListener != null)
            closeListener.onClose(Tooltip.this);
    };

    /**
     * Truncates the scaled value; at density 2.5, 26dp gives 65px.
     */
    private int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public static Tooltip create(Context context, int iconRes, String message) {
        return new Tooltip(context, iconRes, message);
    }

    private Tooltip(Context context, int iconResId, String message) {
        super(context);

        // auto-close task, created but never scheduled
        new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        //tag to identify in parent container
        setTag("com.bbinstant.widget.tooltip");

        // Set before buildViews, which reads these values.
        this.backgroundColor = Color.RED;
        this.iconResId = iconResId;
        this.message = message;
        this.closeBtnEnabled = true;

        // Views are built here, so setCloseBtnEnabled and later setters act on the close
        // button already added.
        buildViews();
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Returns the anchor's bottom edge in screen coordinates, or -1 with no anchor; a top at 200
     * and height 56 give 256. An anchor not yet laid out has height 0, so its layout params height
     * is used.
     */
    private int getAnchorY(){
        if (anchorView == null) {
            return -1;
        }

        int []locations = new int[2];
        anchorView.getLocationOnScreen(locations);

        return locations[1] += anchorView.getHeight() > 0 ? anchorView.getHeight() : anchorView.getLayoutParams().height;
    }

    private void buildViews(){
        //get parent container
        container = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        if(null == container)
            return;

        tooltipLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tooltipLayout.setLayoutParams(layoutParams);
        tooltipLayout.setMinimumHeight(dpToPx(50));
        tooltipLayout.setBackgroundColor(backgroundColor);

        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26)));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(iconResId);

        TextView messageText = new TextView(getContext());
        messageText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        messageText.setGravity(Gravity.CENTER_VERTICAL);
        messageText.setEllipsize(TextUtils.TruncateAt.END);
        messageText.setMaxLines(2);
        messageText.setTextColor(Color.WHITE);
        messageText.setText(message);

        // Added third, so it is child index 2, which setCloseBtnEnabled relies on.
        ImageView closeBtn = new ImageView(getContext());
        closeBtn.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26)));
        closeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeBtn.setImageResource(R.drawable.ic_close_white);
        closeBtn.setOnClickListener(closeClickListener);
        closeBtn.setPadding(12, 12, 12, 12);

        tooltipLayout.setGravity(Gravity.CENTER_VERTICAL);
        tooltipLayout.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

        // Runs after the message's layout params are set, since setMargins skips views without
        // margin params.
        setMargins(messageText, dpToPx(20), 0, dpToPx(20), 0);

        tooltipLayout.addView(icon);
        tooltipLayout.addView(messageText);

        // The constructor sets closeBtnEnabled true before this runs, so the button is always
        // added and later only shown or hidden.
        if(closeBtnEnabled)
            tooltipLayout.addView(closeBtn);

        addView(tooltipLayout);
    }

    public void dismiss(){
        // Slides the banner 300px right while fading it out over 200ms, then removes the whole
        // tooltip from the container when the animation ends.
        tooltipLayout.animate().translationX(300).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                container.removeView(Tooltip.this);
            }
        }).setDuration(200);
    }

    public void show() {
        int anchorY = getAnchorY();

        // Only a view already in the container is positioned; if none carries the tag, nothing
        // happens.
        View tooltipView = container.findViewWithTag("com.bbinstant.widget.tooltip");

        if(null != tooltipView) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tooltipView.getLayoutParams();
            // With no anchor, or an anchor bottom at or above the top, the margin falls back to
            // 56dp.
            params.topMargin = anchorY > 0 ? anchorY : dpToPx(56);

            tooltipView.animate()
                    .alpha(1f)
                    .setDuration(200);

            tooltipView.requestLayout();
            tooltipView.setVisibility(View.VISIBLE);
        }
    }

    public View getView() { return this; }

    /**
     * Each layout pass re-reads the anchor position, so the margin follows the anchor as it moves.
     */
    @Override
    public void onGlobalLayout() {
        show();
    }

    public void setActionListener(OnClickListener listener){
        tooltipLayout.setOnClickListener(listener);
    }


    public void setCloseBtnEnabled(boolean enabled){
        this.closeBtnEnabled = enabled;
        if(tooltipLayout != null && tooltipLayout.getChildCount() > 2)
            tooltipLayout.getChildAt(2).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setAnchor(int id){
        // Searches only the content view; an id not found there leaves the anchor null, so show
        // uses the 56dp default.
        anchorView = container.findViewById(id);
    }

    public void setAnchor(View view){
        anchorView = view;
    }

    public void setOnCloseListener(TooltipCloseListener closeListener){
        this.closeListener = closeListener;
    }

    public void setBackground(int color){
        // Child 0 is the banner layout, so this recolours the banner rather than the FrameLayout
        // itself.
        this.getChildAt(0).setBackgroundColor(color);
    }

    public void setAutoCloseEnabled(boolean enabled) {
    }

    public void setGravity() {
    }

    public interface TooltipCloseListener{
        void onClose(Tooltip tooltip);
    }
}
