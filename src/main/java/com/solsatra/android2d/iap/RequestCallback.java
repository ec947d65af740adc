package com.solsatra.android2d.iap;

/** Receives the answer of a JSON request; a failed one is kept as the last error. */
public final class RequestCallback {
	public void onResponse(int code, String body) {
		IapManager.lastError = code == 0 ? "" : code + " " + body;
	}
}
