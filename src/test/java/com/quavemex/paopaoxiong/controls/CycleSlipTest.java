/*
 * Exercises the looping banner pagers on their own, with no server. The first test gives a
 * horizontal and a vertical pager adapters of two image banners and sends each a press and a
 * release at the same point; it asserts nothing, so it passes as long as no exception is thrown.
 * The second checks the vertical pager's touch interception. A move of 50 px sideways and 2 px
 * down is left to its pages, while 2 px sideways and 50 px down is taken.
 */
package com.quavemex.paopaoxiong.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CycleSlipTest {

    private static List<BannerContainer> banners(Context context) {
        return Arrays.<BannerContainer>asList(new BannerContainer<>(new ImageView(context)),
                new BannerContainer<>(new ImageView(context)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, which is enough for dispatch and
        // interception here.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void releasingABannerPagerBeforeAutoplayLeavesItStill() {
        Context context = RuntimeEnvironment.getApplication();
        CycleSlipViewPager pager = new CycleSlipViewPager(context);
        pager.setAdapter(new CycleSlipPagerAdapter(banners(context), pager));
        CycleSlipVerticalViewPager vertical = new CycleSlipVerticalViewPager(context);
        vertical.setAdapter(new CycleSlipVerticalPagerAdapter(banners(context), vertical));
        for (View view : new View[] {pager, vertical}) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        }
    }

    @Test
    public void verticalPagerTakesVerticalMovesAndLeavesSidewaysOnesToItsPages() {
        CycleSlipVerticalViewPager vertical = new CycleSlipVerticalViewPager(RuntimeEnvironment.getApplication());
        vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 12)));
        // A fresh down resets the starting point, so the second move is measured from 10, 10
        // again.
        vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(vertical.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 60)));
    }
}
