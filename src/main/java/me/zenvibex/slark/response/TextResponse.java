/*
 * Adapts a response to a String: adpter reads the whole data stream into memory and decodes it
 * with the charset HttpHeaderParser picks from the headers. The success and failure callbacks only
 * log, and only when Slark.DEBUG_DATAS is set.
 */
package me.zenvibex.slark.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.Logs;
import me.zenvibex.slark.Slark;
import me.zenvibex.slark.SlarkException;
import me.zenvibex.slark.http.HttpHeaderParser;
import me.zenvibex.slark.request.Request;

/**
 * @description 处理返回为字符串的类型.
 */
public class TextResponse implements Response<String> {

	@Override
	public String adpter(Request request, DataResponse networkResponse)
			throws SlarkException, IOException {

		InputStream is = networkResponse.data;
		String parsed;
		ByteArrayOutputStream bos = null;
		byte[] buffer;
		byte[] bytes = null;
		try {
			bos = new ByteArrayOutputStream();
			buffer = new byte[1024];
			int len;
			// read returns -1 at end of stream, and only len bytes are written because the rest of
			// the 1024-byte buffer may hold data from an earlier read.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			bytes = bos.toByteArray();
			parsed = new String(bytes,
					HttpHeaderParser.parseCharset(networkResponse.headers));
		} catch (UnsupportedEncodingException e) {
			// bytes is already filled when the charset name is rejected, so decoding falls back to
			// the platform default charset.
			parsed = new String(bytes);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		return parsed;
	}

	@Override
	public void onRequestSuccess(Request request, String data) {
		if (Slark.DEBUG_DATAS) {
			Logs.dd(data);
		}

	}

	@Override
	public void onRequestFailure(Request request, Throwable throwable) {
		if (Slark.DEBUG_DATAS) {
			Logs.dd(throwable + "");
		}
	}
}
