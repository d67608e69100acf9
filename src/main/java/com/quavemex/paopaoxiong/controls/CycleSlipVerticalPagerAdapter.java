/*
 * Drives a CycleSlipVerticalViewPager as an endless vertical carousel of BannerContainer views.
 * More than one item yields Integer.MAX_VALUE pages, each mapped to an item by remainder. A Timer
 * thread posts SLIP_MSG to a handler that advances one page. The handler first raises mAutoSlip,
 * so the FixedSpeedScroller put in by reflection stretches that move to 1200 ms. Touching the
 * pager stops autoplay, and lifting the finger restarts it at the stored interval.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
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
 * 能够循环滑动的Vertical ViewPager的adapter
 */
public class CycleSlipVerticalPagerAdapter extends PagerAdapter {
    private final List<BannerContainer> mContainerList;
    private final CycleSlipVerticalViewPager mViewPager;
    private CustomHandler mHandler;
    private Timer mTimer;
    private static final int SLIP_MSG = 10011;
    /**
     * Stays 0 until startTimer runs, and the touch listener restarts autoplay only for a positive
     * value.
     */
    private int mIntervalTime;


    /**
     * Raised by the handler right before an automatic move; the next five-argument startScroll
     * reads it, resets it and doubles the duration.
     */
    private boolean mAutoSlip = false;

    public CycleSlipVerticalPagerAdapter(List<BannerContainer> containerList, CycleSlipVerticalViewPager viewPager) {
        mContainerList = containerList;
        mViewPager = viewPager;
        // A Handler made with the no-argument constructor uses the creating thread's looper;
        // creating the adapter on a thread without one throws.
        mHandler = new CustomHandler(this);
        initViewPager();
    }

    private void initViewPager() {
        // Touching pauses autoplay and releasing restarts it with the last interval, if startTimer
        // has given one. Returning false keeps the pager's own touch handling.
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
        // 默认滚动速度太慢，这里使用反射修改mScroller字段

        try {
            // getDeclaredField only finds a field named mScroller declared by VerticalViewPager
            // itself. If lookup or assignment fails, the catches keep the pager's own scroller.
            Field mScroller = VerticalViewPager.class.getDeclaredField("mScroller");  //property's name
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
        // Makes the pager treat every page as gone after notifyDataSetChanged and build each one
        // again.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Two or more items give Integer.MAX_VALUE pages for endless paging; one item gives 1 page
        // and none gives 0.
        return mContainerList.size() > 1 ? Integer.MAX_VALUE : mContainerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are only cleared when the list is empty; otherwise they remain in the container
        // and are moved by instantiateItem.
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
            // One banner view stands for many positions, so it may still sit in a parent and must
            // be detached before addView. With 4 items, positions 2, 6 and 10 all reach index 2.
            if (((View) mContainerList.get(position).mBanner).getParent() != null) {
                VerticalViewPager parent = (VerticalViewPager) ((View) mContainerList.get(position).mBanner).getParent();
                parent.removeView((View) mContainerList.get(position).mBanner);
            }
            container.addView((View) mContainerList.get(position).mBanner, 0);
            return mContainerList.get(position).mBanner;
        }
        /** 只有一个条目 */
        else {
            /*将布局添加到容器并将该布局返回*/
            if (null != mContainerList && mContainerList.size() > 0 && position >= 0 && position < mContainerList.size() && null != ((View) mContainerList.get(position).mBanner) && null != ((View) mContainerList.get(position).mBanner).getParent()) {
                VerticalViewPager parent = (VerticalViewPager) ((View) mContainerList.get(position).mBanner).getParent();
                parent.removeView(((View) mContainerList.get(position).mBanner));
            }
            // In the single-item case the page count is 1, so position is 0 and indexes the list
            // directly.
            container.addView((View) mContainerList.get(position).mBanner, 0);
            return mContainerList.get(position).mBanner;
        }
    }

    /**
     * 开始滚动
     */
    public void startTimer(int intervalTime) {
        // Stored even when no timer is started, such as with fewer than two items or a timer
        // already running.
        mIntervalTime = intervalTime;
        /**判断定时器是否存在，存在不创建，防止多个定时器同时存在*/
        if (mTimer == null && mContainerList.size() > 1) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs off the UI thread, so it only posts a message and leaves
                    // the page change to the handler.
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
            // Cancelling does not clear a SLIP_MSG already in the queue, so one more move may
            // still happen after this.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /***********************************轮播功能Handler***********************************/
    private static class CustomHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the adapter alive.
         */
        private WeakReference<CycleSlipVerticalPagerAdapter> pagerAdapter;

        public CustomHandler(CycleSlipVerticalPagerAdapter adapter) {
            super();
            pagerAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SLIP_MSG:
                    pagerAdapter.get().mAutoSlip = true;
                    // From page 9 this requests page 10, which shows item 10 % size; the smooth
                    // flag sends the move through FixedSpeedScroller.
                    pagerAdapter.get().mViewPager.setCurrentItem(pagerAdapter.get().mViewPager.getCurrentItem() + 1, true);
                    break;
            }
        }
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * 600 ms for four-argument scrolls; automatic moves get twice this, 1200 ms.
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
            // A flagged call gets 1200 ms and clears the flag; unflagged calls keep the caller's
            // duration.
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
