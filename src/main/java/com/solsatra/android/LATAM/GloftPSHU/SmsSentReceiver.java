package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told by the SMS service whether SMSSender's message went out: a sent message is recorded
 * (PREFERENCES_SMS_WAS_SENT) and SMSSender ends with RESULT_OK, a failed one with result 1.
 */
final class SmsSentReceiver extends BroadcastReceiver {
	private final SMSSender sender;

	SmsSentReceiver(SMSSender sender) {
		this.sender = sender;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.unregisterReceiver(this);
		SMSSender.cancelCountdown();
		boolean sent = getResultCode() == Activity.RESULT_OK;
		Utils.log("SMSSender: SMS sent: " + sent);
		if (sent) {
			Utils.savePreference("PREFERENCES_SMS_WAS_SENT", true);
		}
		sender.setResult(sent ? Activity.RESULT_OK : 1);
		sender.finish();
	}
}
