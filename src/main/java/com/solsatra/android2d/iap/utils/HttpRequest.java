/*
 * Runs one GET or POST through HttpURLConnection and keeps the status code and body text for later
 * reads. The post and get methods set the URL and body and then call start, which runs the request
 * on the caller's thread or on a new one. With an async request, callers poll isCompleted before
 * reading the results. Timeouts come from the RequestConfig, and its mode picks the Content-Type.
 */
package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.IapManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One HTTP request of the IAP code, made on its own thread when asynchronous. The response code
 * is 0 for HTTP 200, the HTTP status for any other answer, and -1 when no answer came.
 */
public final class HttpRequest implements Runnable {
	private final RequestConfig config;
	private final boolean async;
	private String url;
	private String body;
	/**
	 * Volatile, and written after responseCode and response, so a thread polling it sees both
	 * final values once it reads true.
	 */
	private volatile boolean completed = false;
	private int responseCode = -1;
	private String response = "";

	public HttpRequest(RequestConfig config, boolean async) {
		this.config = config;
		this.async = async;
	}

	/** Billing servers keep their session in cookies. */
	public static void prepare() {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public void post(String url, String body) {
		this.url = url;
		this.body = body;
		start();
	}

	public void get(String url) {
		this.url = url;
		this.body = null;
		start();
	}

	private void start() {
		// The async path returns at once; reading results before isCompleted returns true gives -1
		// and the previous response.
		if (async) {
			new Thread(this).start();
		} else {
			run();
		}
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(config.timeout);
			connection.setReadTimeout(config.timeout);
			connection.setRequestProperty("Content-Type", config.mode == 1 ? IapManager.contentTypeForm
					: IapManager.contentTypeJson);
			// A GET leaves the body null, so no output stream is opened.
			if (body != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			try {
				int status = connection.getResponseCode();
				// Status 400 and above reads the error stream, which may be null; the loop's null
				// check then leaves the response "".
				try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						data.write(buffer, 0, n);
					}
					response = data.toString("UTF-8");
					// For example, 200 becomes 0 and 404 stays 404; any exception, timeouts
					// included, leaves -1 and keeps the previous response.
					responseCode = status == 200 ? 0 : status;
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			responseCode = -1;
		}
		// Set on failure too, so pollers always stop.
		completed = true;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	/** A field of the JSON answer, or null. */
	public String getResponseField(String name) {
		try {
			// A response that is not JSON, or lacks the field, gives null.
			return new JSONObject(response).optString(name, null);
		} catch (Exception e) {
			return null;
		}
	}
}
