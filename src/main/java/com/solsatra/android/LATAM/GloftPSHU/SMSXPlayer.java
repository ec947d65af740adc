package com.solsatra.android.LATAM.GloftPSHU;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP client of the try-and-buy profile feed. One request runs at a time on its own thread;
 * the SIM's MCC and MNC go with it, and the feed answers with the profile for that carrier. The
 * setting profile_feed_host (a string resource) takes the place of the URL's scheme and host.
 */
public final class SMSXPlayer implements Runnable {
	private static volatile boolean requestInProgress = false;
	private static volatile SMSXPlayer connection;
	private static volatile String response;

	private String url;
	private boolean digp;
	private volatile boolean error;

	public SMSXPlayer() {
	}

	public void requestProfile(String url) {
		sendRequest(url, false);
	}

	/** Starts a request for the profile (or, with digp, the DIGP profile) at url. */
	public static void sendRequest(String url, boolean digp) {
		SMSXPlayer request = new SMSXPlayer();
		request.url = url;
		request.digp = digp;
		response = null;
		connection = request;
		requestInProgress = true;
		new Thread(request).start();
	}

	public static boolean isRequestInProgress() {
		return requestInProgress;
	}

	public static SMSXPlayer getConnection() {
		return connection;
	}

	public boolean hasError() {
		return error;
	}

	public static String getResponse() {
		return response;
	}

	public void run() {
		try {
			String host = Utils.getContext().getString(R.string.profile_feed_host);
			String address = url.replaceFirst("^[a-z]+://[^/]+", host) + "?mcc=" + GameState.MCC + "&mnc=" + GameState.MNC
					+ (digp ? "&type=digp" : "");
			HttpURLConnection http = (HttpURLConnection) new URL(address).openConnection();
			try {
				http.setConnectTimeout(15000);
				http.setReadTimeout(15000);
				if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = true;
				} else {
					InputStream in = http.getInputStream();
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
						response = new String(out.toByteArray(), "UTF-8");
					} finally {
						in.close();
					}
				}
			} finally {
				http.disconnect();
			}
		} catch (Exception e) {
			Utils.log("SMSXPlayer: request failed: " + e);
			error = true;
		}
		requestInProgress = false;
	}
}
