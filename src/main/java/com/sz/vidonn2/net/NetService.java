/*
 * Each instance holds one URL and field list. HttpToService and HttpToServiceGet both get a
 * connection from open, which applies the timeouts and turns off caching, and pass it to read,
 * which accepts only status 200, collects the body as UTF-8 and always disconnects. The public
 * method catches an exception from any step and returns FAILED.
 */
package com.sz.vidonn2.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends one request to the app's server and returns the reply body. Any failure (no network,
 * timeout, a status other than 200) gives "-3"; these methods never return null and never throw.
 */
public class NetService {

	/** The reply that stands for any failure. */
	public static final String FAILED = "-3";

	/**
	 * Milliseconds: 10 s to connect, 20 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private String url;
	private String xmlstr;
	private List<NameValuePair> param;

	public NetService(String url, String xmlstr, List<NameValuePair> param) {
		this.url = url;
		this.xmlstr = xmlstr;
		this.param = param;
	}

	/** POSTs the fields form-encoded in UTF-8. */
	public String HttpToService() {
		try {
			StringBuilder body = new StringBuilder();
			// A null list still sends a POST, with an empty body.
			if (param != null) {
				for (NameValuePair pair : param) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					// A null value is sent as a bare name: (LoginID, "a b") and (Password, null)
					// give LoginID=a+b&Password=.
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			HttpURLConnection conn = open();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is encoded before connecting, so its exact byte length is known for
			// fixed-length streaming.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(conn);
		} catch (Exception e) {
			return FAILED;
		}
	}

	/** GETs the URL. */
	public String HttpToServiceGet() {
		try {
			HttpURLConnection conn = open();
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			return FAILED;
		}
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private String read(HttpURLConnection conn) throws Exception {
		try {
			// Any non-200 status returns FAILED without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILED;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return new String(buffer.toByteArray(), "UTF-8");
		} finally {
			// Runs on every path, including FAILED and exceptions; exceptions still propagate to
			// the caller's catch.
			conn.disconnect();
		}
	}
}
