/*
 * Runs one request on an executor thread: loads data from cache or network, lets the request
 * aspect see it, converts it with Response.adpter, and posts start, success or failure, and end to
 * the main thread through one Handler, so they arrive in that order. Stopping, or a context that
 * cannot dispatch, silences user callbacks while queue bookkeeping still runs.
 */
package me.zenvibex.slark.task.impl;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;

import android.os.Handler;
import android.os.Looper;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.SlarkException;
import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.http.NetworkError;
import me.zenvibex.slark.http.TimeoutError;
import me.zenvibex.slark.request.Request;
import me.zenvibex.slark.request.RequestAspect;
import me.zenvibex.slark.response.Progress;
import me.zenvibex.slark.task.Queue;
import me.zenvibex.slark.task.Task;

/**默认 {@link Task}: 在工作线程上取数据并由 Response.adpter 转换, 结果在主线程回调;
 * 停止后或队列的 context 不能回调时不再回调.
 * */
public class SlarkTask implements Task, Runnable {

	private final Request mRequest;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mStopped;

	public SlarkTask(Request request) {
		mRequest = request;
	}

	@Override
	public void stop() {
		mStopped = true;
	}

	@Override
	public void executeOnExecutor(Executor executor) {
		executor.execute(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// A task stopped before its thread picks it up makes no callbacks at all, not even the
		// queue's onEnd.
		if (mStopped) {
			return;
		}
		dispatch(STATE_START, null);
		try {
			DataResponse data = load();
			if (mRequest.aspect != null) {
				mRequest.aspect.aspect(mRequest, data);
			}
			dispatch(STATE_SUCCESS, mRequest.response.adpter(mRequest, data));
		} catch (IOException e) {
			// An IOException here comes from reading or converting data and is wrapped the same
			// way the network wraps its failures.
			fail((e instanceof SocketTimeoutException ? new TimeoutError() : new NetworkError()).initCause(e));
		} catch (Exception e) {
			fail(e);
		} finally {
			// Runs on every path, cache hits included, so network and cache are freed before the
			// end callback.
			mRequest.network.close();
			if (mRequest.cachework != null) {
				mRequest.cachework.release();
			}
			dispatch(STATE_END, null);
		}
	}

	/** 先问缓存, 再走网络(按 RetryPolicy 重试), 网络失败时缓存可以兜底. */
	private DataResponse load() throws SlarkException {
		Cachework cachework = mRequest.cachework;
		DataResponse data = cachework != null ? cachework.open() : null;
		// A cache hit skips the network entirely.
		if (data != null) {
			return data;
		}
		try {
			data = open();
		} catch (SlarkException e) {
			// On network failure the cache gets the error and may return stored data; if it
			// returns null the original error is thrown.
			if (cachework == null || (data = cachework.open(e)) == null) {
				throw e;
			}
			return data;
		}
		return cachework != null ? cachework.process(data) : data;
	}

	private DataResponse open() throws SlarkException {
		// Loops until the network answers or an exception escapes, so the retry policy must throw
		// once it gives up.
		while (true) {
			try {
				return mRequest.network.open();
			} catch (SlarkException e) {
				if (mRequest.retryPolicy == null) {
					throw e;
				}
				mRequest.retryPolicy.retry(e);
			}
		}
	}

	private void fail(Throwable throwable) {
		// The queue aspect sees the error on the worker thread before any callback is posted.
		mRequest.queue.queueAspect().handle(mRequest, throwable);
		dispatch(STATE_FAILURE, throwable);
	}

	@Override
	public void dispatch(final int state, final Object data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(state, data);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void deliver(int state, Object data) {
		Queue queue = mRequest.queue;
		if (state == STATE_START) {
			queue.onStart(mRequest);
		} else if (state == STATE_END) {
			queue.onEnd(mRequest);
		}
		// Queue bookkeeping above runs regardless; everything below needs a live task and a
		// context that can still dispatch.
		if (mStopped || !queue.contextHolder().canDispatch()) {
			return;
		}
		Progress progress = mRequest.progress;
		RequestAspect aspect = mRequest.aspect;
		switch (state) {
		case STATE_START:
			if (progress != null) {
				progress.onRequestStart(mRequest);
			}
			break;
		case STATE_SUCCESS:
		case STATE_FAILURE:
			// Success and failure callbacks are both wrapped by beforeOnBack and afterOnBack.
			if (aspect != null) {
				aspect.beforeOnBack(mRequest);
			}
			if (state == STATE_SUCCESS) {
				mRequest.response.onRequestSuccess(mRequest, data);
				if (progress != null) {
					progress.onRequestSucess(mRequest);
				}
			} else {
				mRequest.response.onRequestFailure(mRequest, (Throwable) data);
				if (progress != null) {
					progress.onRequestFailure(mRequest, (Throwable) data);
				}
			}
			if (aspect != null) {
				aspect.afterOnBack(mRequest);
			}
			break;
		case STATE_END:
			if (progress != null) {
				progress.onRequestEnd(mRequest);
			}
			break;
		}
	}
}
