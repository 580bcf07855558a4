/*
 * Sends UTF-8 text by POST and reads the reply as UTF-8 text, blocking the calling thread until
 * done.
 */
package cn.evnefen.tomotopaper.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求，在子线程调用
 */
public class HttpClientUti {

	/**
	 * POST body 到 url，返回服务器的回复；连不上或回复不是 200 时返回 null
	 */
	public static String doPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Gives up after 5 s connecting or 10 s without data; the IOException path then
			// returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Any status other than 200, other 2xx codes included, gives null, so callers can't
			// tell a rejection from a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogUtil.e("HttpClientUti", e.toString());
			return null;
		} finally {
			// Disconnects on every path, including the early null return and the exception path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
