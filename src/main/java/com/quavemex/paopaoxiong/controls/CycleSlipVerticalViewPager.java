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
    private float mLastMotionEventY;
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
                // Only the down event resets the reference. On it yDiff below is 0.
                mLastMotionEventY = motionEvent.getY();
                break;
        }
        // Measured from the previous event, not from the down, since mLastMotionEventY is updated
        // on every call.
        float yDiff = Math.abs(motionEvent.getY() - mLastMotionEventY);

        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mLastMotionEventY = motionEvent.getY();
        // A move whose vertical step exceeds touch slop is intercepted. For example, with a slop
        // of 16, a 20 px step up or down is taken. Anything else goes to super.
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE && yDiff > mTouchSlop || super.onInterceptTouchEvent(motionEvent);
    }

}
