/*
 * Owns the requests made from one context: configs from get, post, g and p are submitted here,
 * filled with defaults from the client's factories, passed through the client's queue aspect, and
 * run as tasks on the client's executor. Running and paused lists are guarded by the queue's lock;
 * onEnd removes a finished request and destroy stops all.
 */
package me.zenvibex.slark.task.impl;

import java.util.ArrayList;
import java.util.List;

import me.zenvibex.slark.Slark;
import me.zenvibex.slark.biuld.SlarkClient;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestConfig;
import me.zenvibex.slark.request.impl.SlarkRequestConfig;
import me.zenvibex.slark.task.ContextHolder;
import me.zenvibex.slark.task.Queue;
import me.zenvibex.slark.task.QueueAspect;

/**默认 {@link Queue}: 用客户端的工厂补全请求, 在客户端的线程池上执行. g/p 的地址接在 "datas" 主机后.
 * */
public class SlarkQueue implements Queue {

	private final ContextHolder mHolder;
	private final SlarkClient mClient;
	private final List<Request> mRunning = new ArrayList<Request>();
	private final List<Request> mPaused = new ArrayList<Request>();
	/**
	 * While true, executeRequest holds new requests in mPaused instead of starting them; running
	 * tasks go on.
	 */
	private boolean mPause;

	public SlarkQueue(ContextHolder holder, SlarkClient client) {
		mHolder = holder;
		mClient = client;
	}

	@Override
	public void onStart(Request request) {
	}

	@Override
	public synchronized void onEnd(Request request) {
		mRunning.remove(request);
	}

	@Override
	public synchronized void pause() {
		mPause = true;
	}

	@Override
	public synchronized void resume() {
		mPause = false;
		// Held requests start in submission order; mPause is already false, so none is held again.
		for (Request request : mPaused) {
			executeRequest(request);
		}
		mPaused.clear();
	}

	@Override
	public synchronized void destroy() {
		// Releasing the holder first makes callbacks already posted by running tasks see
		// canDispatch false.
		mHolder.release();
		for (Request request : mRunning) {
			request.task.stop();
		}
		mRunning.clear();
		mPaused.clear();
	}

	@Override
	public synchronized void destory(Request request) {
		// A request still held in mPaused has no task yet, hence the null check.
		if (request.task != null) {
			request.task.stop();
		}
		mRunning.remove(request);
		mPaused.remove(request);
	}

	@Override
	public ContextHolder contextHolder() {
		return mHolder;
	}

	@Override
	public void submitRequest(Request request) {
		// Defaults are filled before the aspect sees the request, and the request the aspect
		// returns is the one executed.
		executeRequest(queueAspect().aspect(fillRequest(request)));
	}

	@Override
	public synchronized void executeRequest(Request request) {
		if (mPause) {
			mPaused.add(request);
			return;
		}
		request.task = mClient.taskFactory().buildTask(request);
		mRunning.add(request);
		request.task.executeOnExecutor(mClient.executorService());
	}

	@Override
	public Request fillRequest(Request request) {
		request.queue = this;
		// Parts set through the RequestConfig are kept; only missing ones come from the client's
		// factories.
		if (request.network == null) {
			request.network = mClient.networkFactory().buildNetwork(request);
		}
		if (request.cachework == null) {
			request.cachework = mClient.cacheworkFactory().buildCachework(request);
		}
		if (request.aspect == null) {
			request.aspect = mClient.requestAspectFactory().buildRequestAspect(request);
		}
		return request;
	}

	@Override
	public QueueAspect queueAspect() {
		return mClient.aspect();
	}

	@Override
	public RequestConfig get(String url) {
		return new SlarkRequestConfig(this, new Request(Request.GET, url));
	}

	@Override
	public RequestConfig g(String url, String urlParmas) {
		return g(join(url, urlParmas));
	}

	@Override
	public RequestConfig g(String url) {
		// The path is appended to the datas host as is, with no slash added.
		return get(Slark.host("datas") + url);
	}

	@Override
	public RequestConfig post(String url) {
		return new SlarkRequestConfig(this, new Request(Request.POST, url));
	}

	@Override
	public RequestConfig p(String url, String urlParmas) {
		return p(join(url, urlParmas));
	}

	@Override
	public RequestConfig p(String url) {
		return post(Slark.host("datas") + url);
	}

	private static String join(String url, String query) {
		if (query == null || query.length() == 0) {
			return url;
		}
		// Example: join(/a?x=1, y=2) gives /a?x=1&y=2 and join(/a, y=2) gives /a?y=2; the query is
		// not encoded.
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
