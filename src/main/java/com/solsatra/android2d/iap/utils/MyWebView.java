/*
 * Hosts a JavaScript-enabled WebView for an in-app purchase flow, loaded with the static urlParams
 * as headers, and attaches a UrlWatchClient that is given this activity. Helper getters cut the
 * error, id and trxid values out of the current url by fixed markers. When the SEND_SMS permission
 * is granted, sendSms uses the smsAddress and smsText fields, so they must be set first. The
 * activity closes after any permission result, and the back key walks the page history before
 * reporting a cancel.
 */
package com.solsatra.android2d.iap.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.GameBridge;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingManager;

import java.util.HashMap;

public class MyWebView extends Activity
{
	static HashMap<String, String> urlParams = new HashMap<String, String>();
	private static BillingManager billingManager = null;
	
	WebView webView = null;
	boolean finished = false;
	boolean backBlocked = false;

	boolean markFinished()
	{
		finished = true;
		return true;
	}

	// Value of the "error" parameter in the current url
	String getUrlError()
	{
		// Takes the text between "&error=" (skipped by adding its 7 characters) and "&message=";
		// for "...&error=5&message=x" it returns "5".
		return webView.getUrl().substring(webView.getUrl().indexOf("&error=") + 7, webView.getUrl().indexOf("&message="));
	}

	// Value of the "id" parameter in the current url
	String getUrlId()
	{
		String s = webView.getUrl().substring(webView.getUrl().indexOf("&id=") + 4, webView.getUrl().length());
		// The id value ends at "&trxid=", so the url must place id before trxid.
		return s.substring(0, s.indexOf("&trxid="));
	}

	// Value of the "trxid" parameter in the current url
	String getUrlTrxId()
	{
		String s = webView.getUrl().substring(webView.getUrl().indexOf("&trxid=") + 7, webView.getUrl().length());
		// The trxid value likewise ends at "&v=", which must follow it.
		return s.substring(0, s.indexOf("&v="));
	}

	static BillingManager getBillingManager()
	{
		return billingManager;
	}

	final void closeWebView()
	{
		try
		{
			if(webView!=null)
				webView.clearHistory();
		}
		catch(Exception e){}
		
		finish();
	}
	
	@Override
	public void onCreate(android.os.Bundle bundle)
	{
		super.onCreate(bundle);
		javax.microedition.midlet.c.ajk = 1;
		finished = false;

		setContentView(R.layout.iap_webview);
		
		webView = (WebView) findViewById(R.id.webview);
		WebSettings WebSettings2 = webView.getSettings();
		WebSettings2.setJavaScriptEnabled(true);
		
		webView.loadUrl(null, urlParams);
		webView.setWebViewClient(new UrlWatchClient(this, this));
	}
	
	@Override
	protected void onDestroy()
	{
		if (webView!=null)
		{
			webView.removeAllViews();
			webView.destroy();
		}
		
		super.onDestroy();
		javax.microedition.midlet.c.ajk = 2;
	}

	String smsAddress;
	String smsText;
	public final void sendSms()
	{
		android.telephony.SmsManager.getDefault().sendTextMessage(smsAddress, null, smsText, null, null);
		// After sending, the purchase id is looked up in urlParams under the configured header key
		// and stored before BillingManager is notified.
		PrefsStore.storePurchaseId(urlParams.get(IapUtils.getConfigString(R.string.k_headerVBGamerPurchaseID)));

		System.currentTimeMillis();
		
		BillingManager.onSmsSent();
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		if((keyCode == KeyEvent.KEYCODE_BACK) && webView!=null && !backBlocked)
		{
			// With no page to go back to, back means leaving: result 10 and code -100 go to
			// IapManager, the game is notified, and the activity closes.
			if (!webView.canGoBack())
			{
				IapManager.setResult(10);
				IapManager.setResultCode(-100);
				GameBridge.notifyExit();
				closeWebView();
			}
			else
				webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first permission in the result is checked.
		if(permissions[0].equals(Manifest.permission.SEND_SMS))
		{
			if(grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED)
				sendSms();
			else
				IapManager.showPermissionDialog(Manifest.permission.SEND_SMS);
		}
		closeWebView();
	}

	public final void scheduleUiTask()
	{
		runOnUiThread(new UiTask(this));
	}
}
