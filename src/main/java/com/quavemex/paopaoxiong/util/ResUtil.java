/*
 * Looks up drawables, colors and display density through GlobalApp.Ct(), so callers need no
 * Context of their own.
 */
package com.quavemex.paopaoxiong.util;

import android.graphics.drawable.Drawable;

import com.quavemex.paopaoxiong.GlobalApp;

/**
 * 读取应用资源
 */
public class ResUtil {

    public static Drawable getDrawableById(int id) {
        return GlobalApp.Ct().getResources().getDrawable(id);
    }

    public static int getColorById(int id) {
        return GlobalApp.Ct().getResources().getColor(id);
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds half up, e.g. 3 dp at density 1.33 is 3.99, plus 0.5
        // is 4.49, cast to 4.
        return (int) (dp * GlobalApp.Ct().getResources().getDisplayMetrics().density + 0.5f);
    }
}
