/*
 * Declares a request queue that also receives task start and end events. It offers pause, resume
 * and destroy controls, submits, executes and fills requests, and has get and post shortcuts that
 * return a RequestConfig for a URL.
 */
package me.zenvibex.slark.task;

import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestConfig;

/**
 * @description 请求队列.
 * 
 */
public interface Queue extends Task.TaskLisnter {

	public void pause();

	public void resume();

	public void destroy();

	public void destory(Request request);

	public ContextHolder contextHolder();

	public void submitRequest(Request request);

	public void executeRequest(Request request);

	public Request fillRequest(Request request);

	public QueueAspect queueAspect();

	public RequestConfig get(String url);
	public RequestConfig g(String url, String urlParmas);
	public RequestConfig g(String url);
	public RequestConfig post(String url);
	public RequestConfig p(String url,String urlParmas);
	public RequestConfig p(String url);

}
