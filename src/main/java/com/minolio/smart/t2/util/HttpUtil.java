/*
 * Sends GET or POST requests over HttpURLConnection and returns the whole response body as a UTF-8
 * string, or null on any IOException. Both public methods go through request. It sets the method,
 * timeouts and headers, writes the body when there is one, reads to the end of the stream, and
 * disconnects in finally.
 */
package com.minolio.smart.t2.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP requests: callers run them off the main thread.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/**
	 * 发起http get请求
	 * @param reqStr 请求URL
	 * @param headers 请求头参数map，可为空
	 * @return 响应内容，失败时为null
	 */
	public String getConnectUrl(String reqStr, Map<String, String> headers) {
		return request("GET", reqStr, null, headers);
	}

	/**
	 * 发起http post请求
	 * @param reqStr 请求URL
	 * @param body 请求内容
	 * @param headers 请求头参数map，可为空
	 * @return 响应内容，失败时为null
	 */
	public String postConnectUrl(String reqStr, String body, Map<String, String> headers) {
		return request("POST", reqStr, body, headers);
	}

	private String request(String method, String reqStr, String body, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			Log.e(TAG, reqStr);
			conn = (HttpURLConnection) new URL(reqStr).openConnection();
			conn.setRequestMethod(method);
			// Waits up to 8 s to connect and 5 s for each read. Going past either throws an
			// IOException, and the method returns null.
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(5 * 1000);
			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// Only a non-null body turns on output, so GET passes null and sends nothing. An empty
			// string still opens the stream and posts zero bytes.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws for HTTP error statuses such as 404, so those also end as null
			// rather than as an error page.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			is.close();
			// Decodes as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
