/*
 * Accepts its broadcast but does nothing, since onReceive has an empty body.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
