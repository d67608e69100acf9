/*
 * Declares a network call whose open yields a response or throws SlarkException, and which close
 * ends.
 */
package me.zenvibex.slark.http;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.SlarkException;

/**
 * @description 网络请求.
 * 
 */
public interface Network {
	
	public DataResponse open() throws SlarkException;
	
	public void close();
	
}
