/*
 * Declares a factory that builds the Network for a given request.
 */
package me.zenvibex.slark.task;

import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.request.Request;

/**
 * @description 网络管理器
 * 
 */
public interface NetworkFactory {

	public Network buildNetwork(Request request);
	
}
