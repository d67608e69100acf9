package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that tells its adapter when getView is only asked for measuring: onMeasure is true from
 * the start of a measure pass until the next layout, so the adapter can skip binding rows
 * (loading images and so on) for views that are measured and then thrown back.
 */
public class TipListView extends ListView {

    public boolean onMeasure = false;

    public TipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        onMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }
}
