/*
 * Its public bitmap field is assigned from outside and draw reads it on each call, so a bitmap set
 * later shows on the next redraw.
 */
package com.quavemex.paopaoxiong.util.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * HTML 中图片的占位 Drawable：图片加载完成前什么也不画，之后画出 bitmap。
 */
public class HtmlDrawable extends BitmapDrawable {
    public Bitmap bitmap;

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // Drawn at the canvas origin with this drawable's paint, not scaled to the bounds.
            canvas.drawBitmap(bitmap, 0, 0, getPaint());
        }
    }
}
