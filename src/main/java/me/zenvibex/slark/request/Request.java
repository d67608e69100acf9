/*
 * Carries one call between builder, queue and task: fixed method and url, ordered params and
 * headers, upload files, and the pluggable parts for network, cache, progress, retries and
 * callbacks. SlarkQueue sets queue and default parts; task is set when execution starts.
 */
package me.zenvibex.slark.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.response.Progress;
import me.zenvibex.slark.response.Response;
import me.zenvibex.slark.task.Queue;
import me.zenvibex.slark.task.Task;

/**
 * @description 一个请求: {@link RequestConfig} 填写, {@link Queue} 补全并执行.
 */
public class Request {

	public static final String GET = "GET";
	public static final String POST = "POST";

	public final String method;

	public final String url;

	/** GET: 追加到地址的参数; POST: 表单参数. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Insertion-ordered, so headers go out in the order added; re-adding a key replaces its value
	 * in place.
	 */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** 上传文件, 每项为 {key, fileName, path}; 有文件时 POST 用 multipart/form-data. */
	public final List<String[]> files = new ArrayList<String[]>();

	public Response response;
	public Network network;
	public Cachework cachework;
	public Progress progress;
	public RetryPolicy retryPolicy;
	public RequestAspect aspect;
	public Queue queue;
	public Task task;

	public Request(String method, String url) {
		this.method = method;
		this.url = url;
	}
}
