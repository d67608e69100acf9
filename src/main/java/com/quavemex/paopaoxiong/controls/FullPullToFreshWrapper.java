/*
 * Keeps all of PullToFreshWrapper's pull-to-refresh behaviour and changes only the header layout
 * that it inflates in onFinishInflate.
 */
package com.quavemex.paopaoxiong.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.quavemex.paopaoxiong.R;

/**
 * 下拉刷新容器，用于整页列表：与 PullToFreshWrapper 相同，头部换成 full_pull_to_refresh_header
 * (FullRotateLoadImageView)。
 */
public class FullPullToFreshWrapper extends PullToFreshWrapper {

    public FullPullToFreshWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.full_pull_to_refresh_header;
    }
}
