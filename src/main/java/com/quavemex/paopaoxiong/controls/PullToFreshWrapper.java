package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavemex.paopaoxiong.R;

/**
 * 下拉刷新容器。
 * Wraps one list (its only child in the layout). A header with a spinning icon sits above the
 * list, hidden by a negative top margin. Pulling the list down from its top shows the header;
 * letting go once it is fully shown starts a refresh, which calls the listener. The caller ends
 * the refresh with onComplete(). doRefresh() starts one from code.
 */
public class PullToFreshWrapper extends LinearLayout {

    public interface OnWrapperRefreshListener {
        void onWrapperRefresh();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * The header moves half as far as the finger.
     */
    private static final float PULL_RATIO = 0.5f;

    private View mHeader;
    private View mIcon;
    private TextView mText;
    private int mHeaderHeight;
    private int mState = STATE_NORMAL;
    private OnWrapperRefreshListener mListener;
    private Animation mRotateAnimation;

    private int mTouchSlop;
    private float mDownY;
    private boolean mIsPulling;

    public PullToFreshWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(800);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * The header layout, holding pull_to_refresh_icon and pull_to_refresh_text.
     */
    protected int getHeaderLayoutId() {
        return R.layout.pull_to_refresh_header;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = LayoutInflater.from(getContext()).inflate(getHeaderLayoutId(), this, false);
        mIcon = mHeader.findViewById(R.id.pull_to_refresh_icon);
        mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
        // The header layouts have a fixed height, so the header can be hidden before the first
        // layout.
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        mHeaderHeight = lp.height;
        lp.topMargin = -mHeaderHeight;
        addView(mHeader, 0, lp);
    }

    public void setOnWrapperRefreshListener(OnWrapperRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows the header as refreshing and calls the listener at once.
     */
    public void doRefresh() {
        mState = STATE_REFRESHING;
        setHeaderMargin(0);
        mText.setText(R.string.loading);
        mIcon.startAnimation(mRotateAnimation);
        mListener.onWrapperRefresh();
    }

    /**
     * Ends a refresh (or does nothing harmful when none runs): hides the header again.
     */
    public void onComplete() {
        mState = STATE_NORMAL;
        mIcon.clearAnimation();
        mText.setText(R.string.refresh_pull_down);
        setHeaderMargin(-mHeaderHeight);
    }

    private void setHeaderMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.topMargin = topMargin;
        mHeader.setLayoutParams(lp);
    }

    /**
     * Whether the wrapped list (the child after the header) is scrolled to its top.
     */
    private boolean isContentAtTop() {
        return !getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mIsPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag that starts with the list at its top becomes a pull.
                if (ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
                    mIsPulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPulling = false;
                break;
        }
        return mIsPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float pulled = Math.max(0, ev.getY() - mDownY) * PULL_RATIO;
                setHeaderMargin((int) pulled - mHeaderHeight);
                if (pulled >= mHeaderHeight) {
                    if (mState != STATE_RELEASE) {
                        mState = STATE_RELEASE;
                        mText.setText(R.string.life_release_refresh);
                    }
                } else if (mState != STATE_PULL) {
                    mState = STATE_PULL;
                    mText.setText(R.string.refresh_pull_down);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsPulling = false;
                if (mState == STATE_RELEASE && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    doRefresh();
                } else {
                    onComplete();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
