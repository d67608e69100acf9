/*
 * Static pass-throughs to android.util.Log: d and e forward the tag and message unchanged, and
 * with the flag false each call does nothing.
 */
package com.quavemex.paopaoxiong.log;

import android.util.Log;

import com.quavemex.paopaoxiong.ReleaseConfig;

/**
 * 日志输出，只在 ReleaseConfig.LOG_COUT 打开时写入 android.util.Log
 */
public class XvLog {

    public static void d(String tag, String msg) {
        if (ReleaseConfig.LOG_COUT) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ReleaseConfig.LOG_COUT) {
            Log.e(tag, msg);
        }
    }
}
