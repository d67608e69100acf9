/*
 * Turns a list of BannerContainer views into an endless, optionally auto-playing horizontal
 * carousel for a CycleSlipViewPager. With two or more items it reports Integer.MAX_VALUE pages and
 * maps each position onto the list by remainder. startTimer schedules a Timer whose thread posts
 * SLIP_MSG to a handler, which moves the pager one page on. Before that move the handler sets
 * mAutoSlip, so the scroller swapped in by reflection gives it a 1200 ms animation. Touches stop
 * the timer, and releases restart it with the interval last given to startTimer.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 能够循环滑动的ViewPager的adapter
 */
public class CycleSlipPagerAdapter extends PagerAdapter {
    private final List<BannerContainer> mContainerList;
    private final CycleSlipViewPager mViewPager;
    private CustomHandler mHandler;
    private Timer mTimer;
    private static final int SLIP_MSG = 10011;
    /**
     * Zero until startTimer is called; the touch listener restarts autoplay only when it is
     * positive.
     */
    private int mIntervalTime;


    /**
     * Set on the handler's thread just before an automatic page move, and cleared by the next
     * five-argument startScroll, which it makes 1200 ms long.
     */
    private boolean mAutoSlip = false;

    public CycleSlipPagerAdapter(List<BannerContainer> containerList, CycleSlipViewPager viewPager) {
        mContainerList = containerList;
        mViewPager = viewPager;
        // The no-argument Handler constructor binds to the looper of the thread building the
        // adapter, so construction on a thread without a looper throws.
        mHandler = new CustomHandler(this);
        initViewPager();
    }

    private void initViewPager() {
        // Autoplay pauses while a finger is down and restarts on release with the last interval,
        // if startTimer has given one. Returning false leaves ViewPager's own touch handling intact.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        stopTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mIntervalTime > 0) {
                            startTimer(mIntervalTime);
                        }
                        break;
                }
                return false;
            }
        });
        // 使用android.support.v4.view.ViewPager设置滚动速度太慢，这里使用反射修改mScroller字段

        try {
            // If the field cannot be found or set, the catches leave the pager with its own
            // scroller, and the durations in FixedSpeedScroller then have no effect.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");  //property's name
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new DecelerateInterpolator(2));
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged therefore makes the pager drop and re-instantiate all of its
        // pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // For example, 3 items give Integer.MAX_VALUE pages, 1 item gives 1 page and an empty list
        // gives 0, so a single banner does not cycle.
        return mContainerList.size() > 1 ? Integer.MAX_VALUE : mContainerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With a non-empty list, views stay attached here; instantiateItem moves them instead,
        // because one banner view serves every position that maps to it.
        if (mContainerList.size() == 0) {
            container.removeAllViews();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /** 循环滑动 */
        if (mContainerList.size() > 1) {
            /*这里使用的原理就是取余数，当position对列表数量进行取余数的时候余数是不断重复的，
            就看起来像是静环转动似的*/
            position = position % mContainerList.size();
            // A view can have only one parent, and this one may still be attached from an earlier
            // position, so it is detached first. With 3 items, positions 4 and 7 both map to index
            // 1.
            if (((View) mContainerList.get(position).mBanner).getParent() != null) {
                ViewPager parent = (ViewPager) ((View) mContainerList.get(position).mBanner).getParent();
                parent.removeView((View) mContainerList.get(position).mBanner);
            }
            container.addView((View) mContainerList.get(position).mBanner, 0);
            return mContainerList.get(position).mBanner;
        }
        /** 只有一个条目 */
        else {
            // Reached with a single item, where the page count is 1, so position is 0 and is used
            // without the remainder.
            if (null != mContainerList && mContainerList.size() > 0 && position >= 0 && position < mContainerList.size() && null != ((View) mContainerList.get(position).mBanner) && null != ((View) mContainerList.get(position).mBanner).getParent()) {
                ViewPager parent = (ViewPager) ((View) mContainerList.get(position).mBanner).getParent();
                parent.removeView(((View) mContainerList.get(position).mBanner));
            }
            container.addView((View) mContainerList.get(position).mBanner, 0);
            return mContainerList.get(position).mBanner;
        }
    }

    /**
     * 开始滚动
     */
    public void startTimer(int intervalTime) {
        // The interval is kept even when no timer is created, as with one item or a timer already
        // running, so a later touch release reuses it.
        mIntervalTime = intervalTime;
        /**判断定时器是否存在，存在不创建，防止多个定时器同时存在*/
        if (mTimer == null && mContainerList.size() > 1) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // run() executes on the Timer's own thread, so the page change is handed to
                    // the handler instead of being done here.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(SLIP_MSG);
                    }
                }
                /*第一个启动时间为intervalTime,第二个参数为间隔时间*/
            }, intervalTime, intervalTime);
        }
    }

    /**
     * 取消轮播图片式动
     */
    public void stopTimer() {
        if (mTimer != null) {
            // A SLIP_MSG already queued is not removed, so one more page move can still follow a
            // stop.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /***********************************轮播功能Handler***********************************/
    private static class CustomHandler extends Handler {
        /**
         * Held weakly so that queued messages do not keep the adapter reachable.
         */
        private WeakReference<CycleSlipPagerAdapter> pagerAdapter;

        public CustomHandler(CycleSlipPagerAdapter adapter) {
            super();
            pagerAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SLIP_MSG:
                    pagerAdapter.get().mAutoSlip = true;
                    // For example, from page 5 this asks for page 6, which shows item 6 % size;
                    // the true flag makes it a smooth scroll that passes through
                    // FixedSpeedScroller.
                    pagerAdapter.get().mViewPager.setCurrentItem(pagerAdapter.get().mViewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * Base duration in milliseconds: 600 for four-argument scrolls, doubled to 1200 for an
         * automatic move.
         */
        private static final int mDuration = 600;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Unflagged calls keep the duration the caller passes, so only a handler-driven move
            // is stretched.
            if (mAutoSlip) {
                mAutoSlip = false;
                duration = 2 * mDuration;
            }
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
