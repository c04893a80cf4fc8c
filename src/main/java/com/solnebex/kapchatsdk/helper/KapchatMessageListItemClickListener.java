/*
 * Turns touches on a RecyclerView into click and long-click callbacks, each carrying the touched
 * child view and its adapter position, using a GestureDetector that is fed from the touch
 * interceptor.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solnebex.kapchatsdk.interfaces.MessageListItemClickListner;

public class KapchatMessageListItemClickListener implements RecyclerView.OnItemTouchListener {

    private MessageListItemClickListner listener;
    private GestureDetector gestureDetector;

    public KapchatMessageListItemClickListener(Context context, final RecyclerView recyclerView, MessageListItemClickListner listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                // Looks up the child under the press point, so a long press on empty space reports
                // nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report a tap's up event, which
                // onInterceptTouchEvent then turns into a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The && chain stops before the detector when no child is hit or no listener is set, so
        // those events never reach it.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Always false, so the RecyclerView keeps scrolling and its children still get their
        // touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
