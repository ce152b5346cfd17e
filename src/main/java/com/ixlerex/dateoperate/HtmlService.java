/*
 * Fetches a page with one blocking HTTP GET, so it must not run on the UI thread.
 */
package com.ixlerex.dateoperate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page with HTTP GET and returns its body as UTF-8 text.
 */
public class HtmlService {
	/**
	 * Only the connect step is limited, to 5000 ms; reading has no timeout set. Errors propagate
	 * to the caller, including an error status, for which getInputStream throws IOException. Bytes
	 * are gathered in 1024-byte chunks and decoded in one go, so a UTF-8 character split across
	 * chunks still decodes correctly.
	 */
	public static String getHtml(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return new String(outStream.toByteArray(), "UTF-8");
	}
}
