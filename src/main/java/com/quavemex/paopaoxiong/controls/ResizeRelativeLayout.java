package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘调整大小的 RelativeLayout。
 * As the root of a window that resizes for the soft keyboard, it keeps in mResize how many pixels
 * the keyboard takes from its full height: 0 while the keyboard is closed. Toasts are raised by
 * this much so the keyboard does not hide them.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    /**
     * Pixels taken from the full height, 0 when not resized.
     */
    public int mResize = 0;

    /**
     * The tallest height seen at the current width.
     */
    private int mFullHeight = 0;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width (first layout or rotation) starts over from the current height.
        if (w != oldw || h > mFullHeight) {
            mFullHeight = h;
        }
        mResize = mFullHeight - h;
    }
}
