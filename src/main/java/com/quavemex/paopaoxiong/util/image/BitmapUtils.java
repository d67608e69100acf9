package com.quavemex.paopaoxiong.util.image;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A bitmap that is gone (null, e.g. a cleared weak reference) counts as recycled too.
     */
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }
}
