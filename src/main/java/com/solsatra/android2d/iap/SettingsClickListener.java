package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.solsatra.android2d.iap.utils.IapUtils;

/** The permission dialog's Settings button: opens the app's settings, where the permission is given. */
final class SettingsClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		javax.microedition.midlet.c.ajk = 2;
		IapUtils.getContext().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", IapUtils.getContext().getPackageName(), null)));
	}
}
