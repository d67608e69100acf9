/*
 * Declares three hooks on a request: beforeOnBack, aspect with its response, and afterOnBack.
 */
package me.zenvibex.slark.request;

import me.zenvibex.slark.DataResponse;

/**
 * @description 请求切面方法.
 * 
 */
public interface RequestAspect {

	 void beforeOnBack(Request request);

	 void aspect(Request request, DataResponse response);

	 void afterOnBack(Request request);
}
