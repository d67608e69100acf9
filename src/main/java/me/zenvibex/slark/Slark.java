package me.zenvibex.slark;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import me.zenvibex.slark.biuld.SlarkClient;
import me.zenvibex.slark.task.Queue;
import me.zenvibex.slark.task.impl.SlarkContextHolder;
import me.zenvibex.slark.task.impl.SlarkQueue;

/**
 * @description slark 入口: 初始化客户端, 登记主机, 为一个 context 建请求队列.
 */
public class Slark {

	/** 打印请求地址. */
	public static boolean DEBUG = false;

	/** 打印响应数据. */
	public static boolean DEBUG_DATAS = false;

	private static SlarkClient sClient;

	private static final Map<String, String> sHosts = new HashMap<String, String>();

	/**
	 * Cookies are kept for the whole process (a CookieManager is installed when none is set), so
	 * a server session survives from one request to the next.
	 */
	public static void init(Context context, SlarkClient client) {
		sClient = client;
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public static void host(String key, String url) {
		sHosts.put(key, url);
	}

	public static String host(String key) {
		return sHosts.get(key);
	}

	/**
	 * A new queue whose callbacks stop once the context (an Activity) is finishing or destroyed,
	 * or once the queue is destroyed.
	 */
	public static Queue with(Context context) {
		return new SlarkQueue(new SlarkContextHolder(context), sClient);
	}
}
