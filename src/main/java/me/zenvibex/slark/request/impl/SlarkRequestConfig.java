/*
 * A fluent builder over one Request: each setter writes straight into that Request and returns
 * this, and request() hands the same object to the queue, which fills in whatever was left unset.
 * Single-valued parts keep the last value set, param and header replace earlier values for the
 * same key, and file appends.
 */
package me.zenvibex.slark.request.impl;

import java.io.File;

import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestAspect;
import me.zenvibex.slark.request.RequestConfig;
import me.zenvibex.slark.request.RetryPolicy;
import me.zenvibex.slark.response.Progress;
import me.zenvibex.slark.response.Response;
import me.zenvibex.slark.task.Queue;

/**默认 {@link RequestConfig} 实现: 填写 {@link Request}, request() 交给队列.
 * */
public class SlarkRequestConfig implements RequestConfig {

	private final Queue mQueue;
	private final Request mRequest;

	public SlarkRequestConfig(Queue queue, Request request) {
		mQueue = queue;
		mRequest = request;
	}

	@Override
	public RequestConfig response(Response response) {
		mRequest.response = response;
		return this;
	}

	@Override
	public RequestConfig network(Network network) {
		mRequest.network = network;
		return this;
	}

	@Override
	public RequestConfig cachework(Cachework cacheworker) {
		mRequest.cachework = cacheworker;
		return this;
	}

	@Override
	public RequestConfig progress(Progress progress) {
		mRequest.progress = progress;
		return this;
	}

	@Override
	public RequestConfig retryPolicy(RetryPolicy retryPolicy) {
		mRequest.retryPolicy = retryPolicy;
		return this;
	}

	@Override
	public RequestConfig param(String key, String value) {
		mRequest.params.put(key, value);
		return this;
	}

	@Override
	public RequestConfig file(String key, String path) {
		// Only the last path segment becomes the upload name, e.g. /tmp/img/a.jpg gives a.jpg; the
		// file itself is not read here.
		return file(key, new File(path).getName(), path);
	}

	@Override
	public RequestConfig file(String key, String fileName, String path) {
		mRequest.files.add(new String[] { key, fileName, path });
		return this;
	}

	@Override
	public RequestConfig header(String key, String value) {
		mRequest.headers.put(key, value);
		return this;
	}

	@Override
	public RequestConfig aspect(RequestAspect requestAspect) {
		mRequest.aspect = requestAspect;
		return this;
	}

	@Override
	public void request() {
		// With SlarkQueue, this fills missing parts, applies the queue aspect and starts the task,
		// or holds it while paused.
		mQueue.submitRequest(mRequest);
	}
}
