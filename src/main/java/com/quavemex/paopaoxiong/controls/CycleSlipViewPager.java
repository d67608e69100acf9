/*
 * Horizontal ViewPager for use inside scrolling parents. On every dispatched touch event and every
 * intercept check, it asks its parents not to intercept. It takes over a move once the horizontal
 * step since the previous event exceeds the touch slop.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 能够滑动插入condordinatorlayout中的viewpager
 */
public class CycleSlipViewPager extends ViewPager {
    private float mLastMotionEventX;
    /**
     * System touch slop in pixels, scaled for screen density.
     */
    private int mTouchSlop;

    public CycleSlipViewPager(Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public CycleSlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionEventX = motionEvent.getX();
                break;
        }
        // Measured from the previous event rather than the down, because mLastMotionEventX is
        // overwritten on every call; on the down itself it is 0.
        float xDiff = Math.abs(motionEvent.getX() - mLastMotionEventX);

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mLastMotionEventX = motionEvent.getX();
        // With a slop of 16, for example, a 20 px horizontal step is intercepted; anything else
        // falls back to ViewPager's own decision.
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE && xDiff > mTouchSlop || super.onInterceptTouchEvent(motionEvent);
    }
}
