package me.zenvibex.slark.http;

import me.zenvibex.slark.SlarkException;

/**
 * @description 网络请求异常.
 * 
 */

@SuppressWarnings("serial")
public class NetworkError extends SlarkException {

}
