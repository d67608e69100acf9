/*
 * Declares a holder of an Android Context and a holder object, with a dispatch check and release.
 */
package me.zenvibex.slark.task;

import android.content.Context;

public interface ContextHolder {

	public boolean canDispatch();

	/**
	 * 释放holder.
	 */
	public void release();

	 public Object holder();

	public Context context();
}
