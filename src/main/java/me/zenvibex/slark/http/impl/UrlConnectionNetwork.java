/*
 * Performs one HTTP exchange for a Request: builds the URL, connects with the retry policy's
 * timeout or a 15-second default, writes a form or multipart body for POST, and returns status,
 * headers and the open body stream. Socket timeouts come out as TimeoutError, other I/O failures
 * as NetworkError.
 */
package me.zenvibex.slark.http.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.zenvibex.slark.DataResponse;
import me.zenvibex.slark.Logs;
import me.zenvibex.slark.Slark;
import me.zenvibex.slark.SlarkException;
import me.zenvibex.slark.http.Network;
import me.zenvibex.slark.http.NetworkError;
import me.zenvibex.slark.http.TimeoutError;
import me.zenvibex.slark.request.Request;

/**基于 {@link HttpURLConnection} 的 {@link Network}. GET 的参数追加到地址, POST 的参数为
 * url 编码的表单, 有文件时为 multipart/form-data. 非 2xx 的状态为 {@link NetworkError}.
 * */
public class UrlConnectionNetwork implements Network {

	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----SlarkFormBoundary";

	private final Request mRequest;
	private HttpURLConnection mConnection;

	public UrlConnectionNetwork(Request request) {
		mRequest = request;
	}

	@Override
	public DataResponse open() throws SlarkException {
		try {
			boolean post = Request.POST.equals(mRequest.method);
			// Encoded once and used either as the query string or as the POST body.
			String query = encode(mRequest.params);
			String url = mRequest.url;
			if (!post && query.length() > 0) {
				// Example: url /a?x=1 with param b=c d becomes /a?x=1&b=c+d; empty params leave
				// the url unchanged.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			if (Slark.DEBUG) {
				Logs.dd(mRequest.method + " " + url);
			}
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			// Read on each call, so every retry attempt uses the policy's current timeout for both
			// connect and read.
			int timeout = mRequest.retryPolicy != null ? mRequest.retryPolicy.getCurrentTimeout() : TIMEOUT;
			mConnection.setConnectTimeout(timeout);
			mConnection.setReadTimeout(timeout);
			mConnection.setRequestMethod(mRequest.method);
			// Caller headers go first; a POST then replaces any Content-Type they set.
			for (Map.Entry<String, String> header : mRequest.headers.entrySet()) {
				mConnection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (post) {
				mConnection.setDoOutput(true);
				if (mRequest.files.isEmpty()) {
					mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = mConnection.getOutputStream();
					out.write(query.getBytes("UTF-8"));
					out.close();
				} else {
					mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(mConnection.getOutputStream());
				}
			}
			DataResponse response = new DataResponse();
			response.statusCode = mConnection.getResponseCode();
			// Integer division keeps any 2xx: 204 gives 2 and passes, 404 gives 4 and fails with
			// status and url in the cause.
			if (response.statusCode / 100 != 2) {
				throw (NetworkError) new NetworkError().initCause(new IOException("HTTP " + response.statusCode + " " + url));
			}
			response.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : mConnection.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key, which the
				// case-insensitive TreeMap cannot hold; only the first value of a repeated header
				// is kept.
				if (header.getKey() != null) {
					response.headers.put(header.getKey(), header.getValue().get(0));
				}
			}
			// Returned open; close disconnects the connection, so the stream must be read before
			// close.
			response.data = mConnection.getInputStream();
			return response;
		} catch (SocketTimeoutException e) {
			throw (TimeoutError) new TimeoutError().initCause(e);
		} catch (IOException e) {
			throw (NetworkError) new NetworkError().initCause(e);
		}
	}

	@Override
	public void close() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Pairs follow the map's order, joined by &, with keys and values URL-encoded as UTF-8; an
		// empty map gives an empty string.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private void writeMultipart(OutputStream out) throws IOException {
		for (Map.Entry<String, String> param : mRequest.params.entrySet()) {
			// Field values are written raw, not encoded, each part ending with CRLF.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (String[] file : mRequest.files) {
			// Each entry is {key, fileName, path}: e.g. {avatar, a.jpg, /tmp/a.jpg} gives a part
			// named avatar with filename a.jpg, then the file's bytes copied 4096 at a time.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file[0] + "\"; filename=\""
					+ file[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file[2]);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The boundary with trailing -- ends the body, and closing the stream completes it.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
