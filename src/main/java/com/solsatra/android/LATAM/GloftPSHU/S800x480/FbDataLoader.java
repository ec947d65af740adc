package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * onlineBusy is set only after the call returns.
 */
final class FbDataLoader implements Runnable
{
	public void run()
	{
		GLLib.debugPrint("== Loading FB Data...");
        android.support.v4.a.a_2.h();
        GameEngine.onlineBusy = true;
	}
}
