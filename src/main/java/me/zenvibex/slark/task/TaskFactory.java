package me.zenvibex.slark.task;

import me.zenvibex.slark.request.Request;

/**
 * @description 创建 {@link Task} 的工厂
 * 
 */
public interface TaskFactory {

	/**
	 * Builds the Task for one request; SlarkClient exposes this factory.
	 */
	public Task buildTask(Request request);

}
