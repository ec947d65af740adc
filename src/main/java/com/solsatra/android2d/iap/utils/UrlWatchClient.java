package com.solsatra.android2d.iap.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android2d.iap.IapManager;

/**
 * Watches the pages of the billing's web page. An "sms:" link sends the purchase SMS (after the
 * SEND_SMS permission); a page whose URL carries "&error=" is the billing's result: error 0 keeps
 * the purchase's id and waits for its confirmation (state 2), any other error fails it (state 3).
 * Either way the page closes.
 */
final class UrlWatchClient extends WebViewClient {
	private final MyWebView activity;
	private final MyWebView view;

	UrlWatchClient(MyWebView activity, MyWebView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (!url.startsWith("sms:")) {
			return false;
		}
		Uri uri = Uri.parse(url);
		view.smsAddress = uri.getSchemeSpecificPart().split("\\?")[0];
		view.smsText = uri.getQueryParameter("body") == null ? "" : uri.getQueryParameter("body");
		if (activity.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			view.sendSms();
			view.scheduleUiTask();
		} else {
			activity.requestPermissions(new String[] { Manifest.permission.SEND_SMS }, 1);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		if (view.finished || url == null || !url.contains("&error=")) {
			return;
		}
		view.markFinished();
		String error = view.getUrlError();
		if (error.equals("0")) {
			PrefsStore.storePurchaseId(view.getUrlId() + "_" + view.getUrlTrxId());
			IapManager.setResult(2);
		} else {
			IapManager.setResultCode((int) IapUtils.parseDecimal(error));
			IapManager.setResult(3);
		}
		view.scheduleUiTask();
	}
}
