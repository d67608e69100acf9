/*
 * Shows short toasts from text or a string resource; the resize variants keep the toast's default
 * gravity and x offset and only add to its y offset.
 */
package com.quavemex.paopaoxiong.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示。showResizeToast 把提示往上移 resize 像素（软键盘顶起布局的高度），免得被键盘挡住。
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showResizeToast(Context context, String msg, int resize) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Gravity and offsets are read back from the fresh toast so only the vertical offset
        // changes, e.g. a y offset of 64 plus resize 300 gives 364.
        toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset() + resize);
        toast.show();
    }

    public static void showResizeToast(Context context, int resId, int resize) {
        showResizeToast(context, context.getString(resId), resize);
    }
}
