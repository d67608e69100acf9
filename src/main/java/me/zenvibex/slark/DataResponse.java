/*
 * Filled by a Network or Cachework; its data stream is read by Response.adpter.
 */
package me.zenvibex.slark;

import java.io.InputStream;
import java.util.Map;

/**
 * @description 基本响应: 状态码, 响应头(名字不分大小写)和数据流.
 */
public class DataResponse {

	public int statusCode;

	public Map<String, String> headers;

	public InputStream data;
}
