/*
 * Wraps the context a queue's callbacks belong to; SlarkTask asks canDispatch before each user
 * callback, and SlarkQueue.destroy calls release.
 */
package me.zenvibex.slark.task.impl;

import android.app.Activity;
import android.content.Context;

import me.zenvibex.slark.task.ContextHolder;

/**默认 {@link ContextHolder}: 持有的 Activity 结束或销毁后, 或者 release 之后, 不再回调.
 * 其它 context (如 Application) 一直可以回调.
 * */
public class SlarkContextHolder implements ContextHolder {

	/**
	 * Volatile so a release on one thread is seen by canDispatch on the main thread.
	 */
	private volatile Context mContext;

	public SlarkContextHolder(Context context) {
		mContext = context;
	}

	@Override
	public boolean canDispatch() {
		Context context = mContext;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		// After release the context is null, so dispatch stops for any context type.
		return context != null;
	}

	@Override
	public void release() {
		mContext = null;
	}

	@Override
	public Object holder() {
		return mContext;
	}

	@Override
	public Context context() {
		return mContext;
	}
}
