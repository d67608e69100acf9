/*
 * Declares progress callbacks for a request's start, loading updates, success, failure and end,
 * plus a tip message and a loading flag.
 */
package me.zenvibex.slark.response;

import me.zenvibex.slark.request.Request;

/**
 * @description 进度更新接口.
 */
public interface Progress {
	void onRequestStart(Request request);

	void onLoading(int dataSize, int current, int sum);

	void onRequestSucess(Request request);

	void onRequestFailure(Request request, Throwable throwable);

	void onRequestEnd(Request request);

	void tip(String msg);

	boolean loading();
}
