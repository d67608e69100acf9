/*
 * Declares a fluent request builder where each setter returns a RequestConfig so calls chain. It
 * sets the response adapter, network, cachework, progress, retry policy, params, files, headers
 * and aspect, and request() ends the chain and issues the request.
 */
package me.zenvibex.slark.request;

import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.response.Progress;
import me.zenvibex.slark.response.Response;

/**
 * @description 请求配置. 设置网络请求的各个标准属性（该接口是请求的
 * 客户端）.
 * 
 */
public interface RequestConfig {
	public RequestConfig response(Response response);

	public RequestConfig network(Network network);

	public RequestConfig cachework(Cachework cacheworker);

	public RequestConfig progress(Progress progress);

	public RequestConfig retryPolicy(RetryPolicy retryPolicy);

	public RequestConfig param(String key, String value);

	public RequestConfig file(String key, String path);

	/**
	 * Unlike the two-argument form, this one also gives the uploaded file its own name.
	 */
	public RequestConfig file(String key, String fileName, String path);

	public RequestConfig header(String key, String value);
	
	public RequestConfig aspect(RequestAspect requestAspect);

	public void request();

}
