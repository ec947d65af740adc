package com.solsatra.android2d.iap.utils;

/** Closes the billing's web page, on the UI thread. */
final class UiTask implements Runnable {
	private final MyWebView view;

	UiTask(MyWebView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.closeWebView();
	}
}
