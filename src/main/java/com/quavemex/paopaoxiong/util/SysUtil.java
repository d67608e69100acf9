/*
 * Answers device checks from static build fields, a build.prop key and the secure settings; no
 * state is kept, so each call reads its source afresh.
 */
package com.quavemex.paopaoxiong.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;

/**
 * 系统版本、ROM 和输入法判断
 */
public class SysUtil {

    /**
     * 低于 Android 3.0
     */
    public static boolean isSDKLow3() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Android 4.4 及以上
     */
    public static boolean isSDKHigh4_4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * MIUI V6：build.prop 的 ro.miui.ui.version.name 为 V6。读不到 build.prop 时为 false。
     */
    public static boolean isMIUIV6() {
        try {
            // A missing key falls back to the default, which is not V6, so the result is false.
            return "V6".equals(BuildProperties.newInstance().getProperty("ro.miui.ui.version.name", ""));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 当前默认输入法是否为谷歌输入法
     */
    public static boolean isGoogleInputMethod(Context context) {
        String inputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting names an input method component beginning with its package, so a prefix test
        // matches any component under that package; an unset setting gives null and so false.
        return inputMethod != null && inputMethod.startsWith("com.google.android.inputmethod");
    }
}
