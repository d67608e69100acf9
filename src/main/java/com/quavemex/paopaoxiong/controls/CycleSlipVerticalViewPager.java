package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 能够滑动插入condordinatorlayout中的viewpager
 */
public class CycleSlipVerticalViewPager extends VerticalViewPager {
    private float mLastMotionEventX;
    private int mTouchSlop;

    public CycleSlipVerticalViewPager(Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public CycleSlipVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            // On every event all ancestors are told not to intercept, so an enclosing scrolling
            // parent never takes over the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only the down event resets the reference. On it xDiff below is 0.
                mLastMotionEventX = motionEvent.getX();
                break;
        }
        // Measured from the previous event, not from the down, since mLastMotionEventX is updated
        // on every call.
        float xDiff = Math.abs(motionEvent.getX() - mLastMotionEventX);

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mLastMotionEventX = motionEvent.getX();
        // A move whose horizontal step exceeds touch slop is intercepted. For example, with a slop
        // of 16, a 20 px sideways step is taken. Anything else goes to super.
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE && xDiff > mTouchSlop || super.onInterceptTouchEvent(motionEvent);
    }

}
