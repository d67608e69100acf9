/*
 * Lets a flag stop a ViewPager from reacting to swipes. While the flag is set, both touch hooks
 * return false without reaching the pager's own handling, so drags never move the pages.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class ControlViewPager extends ViewPager {

    private boolean mDisableScroll = false;

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScroll(boolean disableScroll) {
        mDisableScroll = disableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: with scrolling off, the pager neither takes touches from its children nor
        // handles them itself.
        return !mDisableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mDisableScroll && super.onTouchEvent(ev);
    }
}
