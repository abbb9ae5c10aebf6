/*
 * Performs blocking HTTP requests over HttpURLConnection and returns the whole response body
 * decoded as UTF-8. httpGet and httpPost only choose the method, content type and body. send opens
 * the connection, writes any body, checks the status and reads the reply, and it always
 * disconnects, whether it returns or throws.
 */
package com.brilelia.toolkits;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的阻塞式 HTTP 请求, 须在工作线程调用
 */
public class NetworkUtil {
	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET 请求, 返回 UTF-8 文本; 非 2xx 响应或网络错误时抛出异常
	 */
	public static String httpGet(String url) throws Exception {
		return send(url, "GET", null, null);
	}

	/**
	 * 表单 POST 请求 (UTF-8), 返回 UTF-8 文本; 非 2xx 响应或网络错误时抛出异常
	 */
	public static String httpPost(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs are joined in the map's iteration order. An empty map gives an empty but non-null
		// body, which is still sent with a zero length.
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// Each key and each value is encoded separately, e.g. key "a b" with value "x&y"
			// becomes a+b=x%26y.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return send(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
	}

	/**
	 * 发送请求体 (可为 null), 返回 UTF-8 文本; 非 2xx 响应或网络错误时抛出异常
	 */
	public static String send(String url, String method, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sets Content-Length from body.length, so the written bytes
				// must match it exactly.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Any status outside 200..299 throws before the body is read, so error bodies are
			// never returned.
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + url);
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
				// Decoding happens only after the whole stream is read, so a multi-byte character
				// split across two 4096-byte reads stays intact.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
