package com.solsatra.android.LATAM.GloftPSHU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The demo-unlock alarm (AppLanguageSettings.scheduleDemoUnlockAlarm): unless a profile is being
 * parsed, the SMS profile is loaded again, so a new price profile can take over.
 */
public final class DemoUnlockReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppLanguageSettings.isParsingProfile() && GameState.profileManager != null) {
			GameState.profileManager.reloadProfile();
		}
	}
}
