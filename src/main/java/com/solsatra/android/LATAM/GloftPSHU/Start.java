/*
 * Builds the buy screen in code, refreshes its price and T&C texts from GameState on each resume,
 * and turns a tap on the buy button into an SMS order. When SEND_SMS is held, the order runs at
 * once. Otherwise the tap sets GameState.purchaseQueued and asks for the permission, and
 * onRequestPermissionsResult runs the queued order once the permission is there. run registers an
 * SMSReceiver for incoming SMS, marks the purchase in progress and starts SMSSender for a result;
 * onActivityResult clears that mark again. The static fields are shared with other classes, and
 * instance points at the most recently created screen.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.BuildFlags;

/**
 * The wrapper activity (R.string.config_wrapper_activity) that SMS.buyIGP and SMS.getLegalIGP2
 * bring to the front: the buy screen of the current price profile, with its price and T&C texts.
 * Buying sends the profile's SMS through SMSSender, once SEND_SMS is granted, and listens for the
 * unlock reply (SMSReceiver).
 */
public class Start extends Activity implements View.OnClickListener, Runnable {
	private static final int SMS_REQUEST = 1;

	public static Start instance;
	public static boolean gameStarted = false;
	public static boolean bannerEnabled = false;
	public static BroadcastReceiver smsReceiver;
	public static boolean receiverRegistered = false;
	public static boolean smsPermissionRequested = false;
	public static GameState gameState = new GameState();
	public static SmsProfileManager profileManager;
	public static String adsLocation;

	private TextView priceView;
	private TextView legalView;
	private Button buyButton;
	private Button laterButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		bannerEnabled = BuildFlags.enableBanners;
		AppLanguageSettings.initStartupState();
		profileManager = GameState.profileManager;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		priceView = new TextView(this);
		legalView = new TextView(this);
		buyButton = new Button(this);
		buyButton.setText(R.string.COMMAND_OK);
		buyButton.setOnClickListener(this);
		laterButton = new Button(this);
		laterButton.setText(R.string.MAINTEXT_POPUP_CANCEL);
		laterButton.setOnClickListener(this);
		layout.addView(priceView);
		layout.addView(legalView);
		layout.addView(buyButton);
		layout.addView(laterButton);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a ready GameState, both texts stay empty and the button stays off. The button
		// also stays off while the current item's profile is unavailable or a purchase is in
		// progress. Because onActivityResult runs before onResume, coming back from SMSSender
		// enables the button again.
		boolean ready = GameState.isReady();
		String language = LocaleHelper.getLocale().getLanguage();
		priceView.setText(ready ? GameState.getPriceText(language) : "");
		// The T&C texts are HTML (line breaks).
		String tnc = ready ? GameState.getTnCText(language) : null;
		legalView.setText(tnc == null ? "" : android.text.Html.fromHtml(tnc));
		buyButton.setEnabled(ready && !GameState.isProfileUnavailable(GameState.getItem()) && !GameState.purchaseInProgress);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent, so that getIntent returns it when the existing screen is
		// brought to the front again.
		setIntent(intent);
	}

	public void onClick(View view) {
		// Later drops the wrapper's data and closes the screen; any other click is treated as the
		// buy button.
		if (view == laterButton) {
			SMS.clearWrapperData2();
			finish();
		} else if (AppLanguageSettings.hasSendSmsPermission()) {
			run();
		} else {
			GameState.purchaseQueued = true;
			AppLanguageSettings.requestSmsPermission();
		}
	}

	/** Called by the permission request once SEND_SMS is granted. */
	public void onSmsPermissionGranted() {
		runOnUiThread(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked, so the purchaseQueued flag is what keeps an unrelated
		// permission result from starting an order.
		if (GameState.purchaseQueued && AppLanguageSettings.hasSendSmsPermission()) {
			onSmsPermissionGranted();
		}
	}

	/** Sends the item's SMS: its text, the game bought and the device id, to its number. */
	public void run() {
		SMSProfile item = GameState.getItem();
		GameState.purchaseQueued = false;
		GameState.purchaseInProgress = true;
		buyButton.setEnabled(false);
		// The receiver is registered once and kept across orders until onDestroy, so
		// receiverRegistered must be set after each register and cleared after each unregister.
		if (!receiverRegistered) {
			smsReceiver = new SMSReceiver();
			registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
			receiverRegistered = true;
		}
		Intent intent = new Intent(this, SMSSender.class);
		intent.putExtra("SMS_SERVER_NUMBER", item.getProperty(SMSProfile.SMS_NUMBER));
		// The order text is the profile's SMS text, the game code and the device id joined by
		// single spaces; for example, T, G and D give "T G D".
		intent.putExtra("SMS_TEXT", item.getProperty(SMSProfile.SMS_TEXT) + " " + SMS.gameCode + " " + GameState.deviceId);
		startActivityForResult(intent, SMS_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the SMSSender request clears purchaseInProgress, and it does so whatever the result
		// code is.
		if (requestCode == SMS_REQUEST) {
			GameState.purchaseInProgress = false;
		}
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(smsReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}
}
