/*
 * Keeps adapter pages in mItems for mCurItem and the positions one either side of it. Each child
 * is laid out at its item's position times the page height, and a page is shown by setting scrollY
 * to that page's top. populate builds and destroys pages, and the adapter's data-set observer
 * remaps them through dataSetChanged. onInterceptTouchEvent and onTouchEvent share
 * mIsBeingDragged: once a vertical drag passes the touch slop, moves scroll the content directly,
 * and the release calls setCurrentItem, which repopulates and animates with mScroller while
 * computeScroll applies each frame. setAdapter must run first; until then setCurrentItem does
 * nothing and onTouchEvent declines touches.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 竖直方向翻页的 ViewPager。
 * Pages of a PagerAdapter stacked top to bottom, one page high each; the current page and the one
 * above and below it are kept. A vertical drag moves the pages and, on release, settles on the
 * nearest page (or the next one in the direction of a fling) by scrolling with mScroller.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * Pairs the object returned by instantiateItem with the page index it stands for;
     * dataSetChanged rewrites position when the adapter moves the object.
     */
    private static class ItemInfo {
        Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    /**
     * Items instantiated and not yet destroyed, in no set order; populate trims it to positions
     * within one of mCurItem and appends missing ones.
     */
    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private PagerAdapter mAdapter;
    /**
     * Index of the shown page; setCurrentItem and dataSetChanged clamp it to 0..count-1, and to 0
     * when the adapter is empty.
     */
    private int mCurItem;

    /**
     * Settles the pages. Read on every use: subclasses' adapters may swap it by reflection.
     */
    private Scroller mScroller;

    /**
     * Obtained lazily on the first touch in onTouchEvent and recycled by endDrag at the end of
     * each gesture.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Slop and fling limits come from ViewConfiguration in init, already scaled for screen
     * density; velocities are in pixels per second.
     */
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Set by either touch method; while true, onInterceptTouchEvent returns true, so the rest of
     * the gesture comes to onTouchEvent.
     */
    private boolean mIsBeingDragged;
    private float mInitialMotionX;
    private float mInitialMotionY;
    /**
     * Y of the previous move, so each move scrolls by the finger's travel since the last event,
     * not since the down.
     */
    private float mLastMotionY;

    /**
     * Registered in setAdapter; every change or invalidation from the adapter ends in
     * dataSetChanged.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public VerticalViewPager(Context context) {
        super(context);
        init(context);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The decelerating interpolator makes a settle start fast and slow down as it reaches the
        // page.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // A null adapter throws here; after registering, pages are built at once around mCurItem.
        mAdapter.registerDataSetObserver(mObserver);
        populate();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Example with 5 pages: item 7 becomes 4 and item -2 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        mCurItem = item;
        // Pages are built before scrolling so the target and its neighbours exist when the scroll
        // lands.
        populate();
        scrollToItem(item, smoothScroll);
    }

    private void scrollToItem(int item, boolean smoothScroll) {
        // Example: item 2 with a height of 800 gives destY 1600.
        int destY = item * getHeight();
        // Before the first layout the height is 0, so the jump goes to 0; onSizeChanged scrolls to
        // the right page once the height is known.
        if (smoothScroll && getHeight() > 0) {
            int sy = getScrollY();
            mScroller.startScroll(0, sy, 0, destY - sy);
            // Requests the next frame, whose computeScroll moves the content along the scroller.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Stops a running settle so the next computeScroll does not move the content away from
            // destY.
            mScroller.abortAnimation();
            scrollTo(0, destY);
        }
    }

    /**
     * Linear search that returns the first item at the position, or null when that page is not
     * built.
     */
    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Keeps items for the current page and its neighbours, destroying the others.
     */
    private void populate() {
        int count = mAdapter.getCount();
        // Window of kept pages. Example: mCurItem 0 with 5 pages gives 0..1; mCurItem 4 gives
        // 3..4; with 0 pages last is -1 and every item is destroyed.
        int first = Math.max(0, mCurItem - 1);
        int last = Math.min(count - 1, mCurItem + 1);
        // The adapter's destroy and instantiate calls are bracketed by startUpdate and
        // finishUpdate, as PagerAdapter requires.
        mAdapter.startUpdate(this);
        Iterator<ItemInfo> it = mItems.iterator();
        while (it.hasNext()) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int pos = first; pos <= last; pos++) {
            if (infoForPosition(pos) == null) {
                mItems.add(new ItemInfo(mAdapter.instantiateItem(this, pos), pos));
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        // When the current page could not be built (empty adapter), the primary item is null.
        mAdapter.setPrimaryItem(this, mCurItem, cur != null ? cur.object : null);
        mAdapter.finishUpdate(this);
        // Children added or removed by the adapter, and pages whose positions changed, need a new
        // layout.
        requestLayout();
    }

    private void dataSetChanged() {
        mAdapter.startUpdate(this);
        Iterator<ItemInfo> it = mItems.iterator();
        while (it.hasNext()) {
            ItemInfo ii = it.next();
            // POSITION_NONE means the object is gone; POSITION_UNCHANGED keeps its index; any
            // other value is the new index.
            int newPos = mAdapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_NONE) {
                mAdapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            } else if (newPos != PagerAdapter.POSITION_UNCHANGED) {
                ii.position = newPos;
            }
        }
        mAdapter.finishUpdate(this);
        int count = mAdapter.getCount();
        // Example: 5 pages shrink to 3 while on page 4, so mCurItem becomes 2; with 0 pages it
        // becomes 0.
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        populate();
        // Jumps without animation, because pages may have moved under the current scroll position.
        scrollToItem(mCurItem, false);
    }

    /**
     * The item shown by a child; when two items share one view the later one holds it.
     */
    private ItemInfo infoForChild(View child) {
        // The loop does not break, so with several matches the last item in mItems wins.
        ItemInfo found = null;
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                found = ii;
            }
        }
        return found;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 takes the spec's size for AT_MOST and EXACTLY specs,
        // and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Every visible child is measured to exactly the pager's size minus padding, so all pages
        // are the same size.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the current page aligned after a height change. Example: page 2 sits at 1600 when
        // the height is 800, and at 1200 when it is 600.
        if (h != oldh) {
            scrollToItem(mCurItem, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The page step is the full height, padding included, matching the step used by
        // scrollToItem and the drag limits.
        int pageHeight = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (ii == null) {
                // Left behind by an adapter that does not remove destroyed views.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Example: position 2, page height 800 and top padding 10 give top 1610.
            int top = ii.position * pageHeight + getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the scroller to the current time; frames keep being posted
        // until the settle ends.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer-index bits, so multi-touch events map to their base
        // action.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = mLastMotionY = ev.getY();
                // A touch during settling catches the pages where they are.
                mIsBeingDragged = !mScroller.isFinished();
                if (mIsBeingDragged) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float dy = Math.abs(ev.getY() - mInitialMotionY);
                    float dx = Math.abs(ev.getX() - mInitialMotionX);
                    // Needs vertical travel past the slop that is also larger than the horizontal
                    // travel. Example with slop 16: dy 20 and dx 30 leave the gesture to the
                    // children.
                    if (dy > mTouchSlop && dy > dx) {
                        startDrag(ev.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets the flag so the next gesture starts undecided.
                mIsBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child that had it.
        return mIsBeingDragged;
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        // The drag is measured from where the slop was crossed, so the slop distance itself does
        // not jump the pages.
        mLastMotionY = y;
        // Keeps ancestors, such as a scrolling parent, from taking the gesture once the pager owns
        // it.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is declined, so the event goes back up to the parent.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed to the tracker, the down included, so the release velocity covers the
        // whole gesture.
        mVelocityTracker.addMovement(ev);
        int height = getHeight();

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down reaching here also stops a running settle.
                mScroller.abortAnimation();
                mInitialMotionX = ev.getX();
                mInitialMotionY = mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no horizontal test here: this path runs when no child took the down, so
                // any vertical move past the slop starts a drag.
                if (!mIsBeingDragged && Math.abs(ev.getY() - mInitialMotionY) > mTouchSlop) {
                    startDrag(ev.getY());
                }
                if (mIsBeingDragged) {
                    // Moving the finger up gives a positive delta, which raises scrollY toward the
                    // next page.
                    float delta = mLastMotionY - ev.getY();
                    mLastMotionY = ev.getY();
                    // Pages beyond the neighbours are not built yet, so the drag stops there.
                    int min = Math.max(0, mCurItem - 1) * height;
                    int max = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * height;
                    // Example: mCurItem 0, 5 pages and a height of 800 keep scrollY within 0..800.
                    int newY = (int) Math.max(min, Math.min(max, getScrollY() + delta));
                    scrollTo(0, newY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged && height > 0) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    // Page whose top is at or above the view top. Example: scrollY 1000 and a
                    // height of 800 give page 1.
                    int page = getScrollY() / height;
                    int target;
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // Negative velocity is an upward fling, which goes to page + 1 (2 in the
                        // example); a downward fling goes to page (1).
                        target = velocity < 0 ? page + 1 : page;
                    } else {
                        // A slow release snaps to the nearest page: 1000 / 800 = 1.25 rounds to 1.
                        target = Math.round((float) getScrollY() / height);
                    }
                    // setCurrentItem clamps a target past the last page and shifts the window of
                    // built pages around it.
                    setCurrentItem(target, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag returns to the page it started from.
                    scrollToItem(mCurItem, true);
                }
                endDrag();
                break;
        }
        // Every event is consumed while there are pages, so the gesture keeps coming here.
        return true;
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            // The tracker goes back to the pool and the field is cleared so the next gesture
            // obtains a fresh one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
