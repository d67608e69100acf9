/*
 * Extracts the response charset from a headers map, which must not be null.
 */
package me.zenvibex.slark.http;

import java.util.Map;

/**
 * @description 响应头解析.
 */
public class HttpHeaderParser {

	/**
	 * @return Content-Type 里的 charset, 没有时为 UTF-8.
	 */
	public static String parseCharset(Map<String, String> headers) {
		String contentType = headers.get("Content-Type");
		if (contentType != null) {
			// Example: text/html; charset=GBK splits into two parts, and the trimmed second yields
			// GBK.
			for (String param : contentType.split(";")) {
				param = param.trim();
				if (param.toLowerCase().startsWith("charset=")) {
					return param.substring("charset=".length());
				}
			}
		}
		return "UTF-8";
	}
}
