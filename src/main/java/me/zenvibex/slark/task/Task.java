/*
 * Declares a request task that runs on a given executor, can be stopped, and dispatches numbered
 * states with data.
 */
package me.zenvibex.slark.task;

import java.util.concurrent.Executor;

import me.zenvibex.slark.request.Request;

/**
 * @description 任务.
 * 
 */
public interface Task {

	/**
	 * State codes passed to dispatch, numbered 1 to 5.
	 */
	public int STATE_START = 1;
	public int STATE_END = 2;
	public int STATE_SUCCESS = 3;
	public int STATE_FAILURE = 4;
	public int STATE_LOADING = 5;

	void stop();

	void executeOnExecutor(Executor executor);

	/**
	 * data goes with the state code, for example a loading update with STATE_LOADING.
	 */
	void dispatch(int state, Object data);

	public interface TaskLisnter {
		void onEnd(Request request);

		void onStart(Request request);
	}

}
