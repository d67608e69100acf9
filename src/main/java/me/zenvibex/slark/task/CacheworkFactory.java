/*
 * Declares a factory that builds the Cachework for a given request.
 */
package me.zenvibex.slark.task;

import me.zenvibex.slark.cache.Cachework;
import me.zenvibex.slark.request.Request;

/**
 * @description 缓存器管理
 * 
 */
public interface CacheworkFactory {

	public Cachework buildCachework(Request request);

}
