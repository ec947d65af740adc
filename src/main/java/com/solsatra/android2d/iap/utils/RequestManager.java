package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.RequestCallback;

/** Sends the IAP code's JSON requests in the background. */
public final class RequestManager {
	private static final RequestManager instance = new RequestManager();

	public static RequestManager getInstance() {
		return instance;
	}

	/** Posts the JSON body to the URL with the query appended and hands the answer to the callback. */
	public void send(final String url, final String query, final String json, final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequest request = new HttpRequest(new RequestConfig(), false);
				request.post(url + query, json);
				callback.onResponse(request.getResponseCode(), request.getResponse());
			}
		}).start();
	}
}
