/*
 * Declares a retry check: retry receives a failure and may throw SlarkException, and the getters
 * report the current timeout and retry count.
 */
package me.zenvibex.slark.request;

import me.zenvibex.slark.SlarkException;

/**
 * @description 检测 是否需要重试.
 * 
 */
public interface RetryPolicy {

	public int getCurrentTimeout();

	public int getCurrentRetryCount();

	public void retry(SlarkException e) throws SlarkException;
}
