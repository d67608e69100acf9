/*
 * Debug logging under one tag; UrlConnectionNetwork checks Slark.DEBUG before calling dd.
 */
package me.zenvibex.slark;

import android.util.Log;

/**
 * @description 日志.
 */
public class Logs {

	private static final String TAG = "Slark";

	public static void dd(String msg) {
		Log.d(TAG, msg);
	}
}
