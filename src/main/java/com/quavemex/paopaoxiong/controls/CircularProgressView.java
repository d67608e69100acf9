package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavemex.paopaoxiong.R;

/**
 * 不确定进度的圆形加载控件。
 * An arc that turns round and grows and shrinks by turns; each grow-and-shrink takes the next
 * colour of colorSequence. Every frame is worked out from the clock, and a frame is only asked for
 * while the view is shown.
 */
public class CircularProgressView extends View {

    /**
     * The longest the arc gets, in degrees.
     */
    private static final float MAX_SWEEP_ANGLE = 300f;

    private Paint mPaint;
    private RectF mBounds = new RectF();
    private int[] mColors;
    private float mBorderWidth;
    private int mSweepDuration;
    private int mAngleDuration;
    private float mMinSweepAngle;

    public CircularProgressView(Context context) {
        super(context);
        init(null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Resources res = getResources();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
        mBorderWidth = a.getDimension(R.styleable.CircularProgressView_borderWidth,
                res.getDimension(R.dimen.circular_default_border_width));
        mSweepDuration = a.getInteger(R.styleable.CircularProgressView_sweepAnimationDurationMillis,
                res.getInteger(R.integer.circular_default_sweepAnimationDuration));
        mAngleDuration = a.getInteger(R.styleable.CircularProgressView_angleAnimationDurationMillis,
                res.getInteger(R.integer.circular_default_angleAnimationDurationMillis));
        mMinSweepAngle = a.getInteger(R.styleable.CircularProgressView_minSweepAngle,
                res.getInteger(R.integer.circular_default_miniSweepAngle));
        int colorsId = a.getResourceId(R.styleable.CircularProgressView_colorSequence,
                R.array.circular_default_color_sequence);
        a.recycle();

        TypedArray colors = res.obtainTypedArray(colorsId);
        mColors = new int[colors.length()];
        for (int i = 0; i < mColors.length; i++) {
            mColors[i] = colors.getColor(i, 0);
        }
        colors.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets 40dp.
        int defaultSize = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square centred in the view, inset by half the stroke so the ring is not cut off.
        int contentW = w - getPaddingLeft() - getPaddingRight();
        int contentH = h - getPaddingTop() - getPaddingBottom();
        float size = Math.min(contentW, contentH);
        float left = getPaddingLeft() + (contentW - size) / 2f;
        float top = getPaddingTop() + (contentH - size) / 2f;
        float inset = mBorderWidth / 2f;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float rotation = 360f * (now % mAngleDuration) / mAngleDuration;

        // Each sweep period either grows the arc from min to max or shrinks it back by moving its
        // start; one grow and one shrink make a cycle, and each cycle starts where the last ended.
        long period = now / mSweepDuration;
        long cycle = period / 2;
        float fraction = (float) (now % mSweepDuration) / mSweepDuration;
        float eased = (float) (Math.cos((fraction + 1) * Math.PI) / 2.0 + 0.5);
        float range = MAX_SWEEP_ANGLE - mMinSweepAngle;
        float start = (cycle * range) % 360f;
        float sweep;
        if (period % 2 == 0) {
            sweep = mMinSweepAngle + range * eased;
        } else {
            start += range * eased;
            sweep = MAX_SWEEP_ANGLE - range * eased;
        }

        mPaint.setColor(mColors[(int) (cycle % mColors.length)]);
        canvas.drawArc(mBounds, rotation + start - 90f, sweep, false, mPaint);

        if (isShown()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Drawing stops by itself while hidden, so coming back must ask for a frame again.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
