/*
 * Declares a cache worker that processes a fetched response, opens a response with or without a
 * failure, and can be released.
 */
package me.zenvibex.slark.cache;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.SlarkException;

/**
 * @description 缓存器.
 * 
 */
public interface Cachework {

	public DataResponse process(DataResponse dataResponse);
	
	public DataResponse open(SlarkException exception);
	
	public DataResponse open();
	
	public void release();
}
