/*
 * A ViewPager whose touch paging can be switched off. With swipeEnabled false, both touch hooks
 * return false without calling ViewPager, so it neither takes gestures from its children nor
 * scrolls on drags; only touch input is affected.
 */
package com.torsalix.bbinstant.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class Pager extends ViewPager {

    private boolean swipeEnabled = true;

    public Pager(Context context) {
        super(context);
    }

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(swipeEnabled)
            return super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(swipeEnabled)
            return super.onTouchEvent(ev);
        return false;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
