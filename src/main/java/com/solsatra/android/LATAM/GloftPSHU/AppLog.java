/*
 * Provides logging entry points that do nothing and a main-thread test; isLogEnabled always
 * returns false.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.os.Looper;

public final class AppLog {
	private static boolean logEnabled = false;
	private static int logLevel = 65535;
	private static android.support.v4.a.n logger = null;
	private static boolean mainThreadOnly = true;

	public AppLog() {
		super();
	}

	public static boolean isLogEnabled() {
		return false;
	}

	public static boolean isMainThread() {
		boolean mainThread;
		// myLooper is null on a thread without a Looper, so such a thread counts as not main.
		if ((Looper.myLooper() != null) && (Looper.myLooper() == Looper.getMainLooper())) {
			mainThread = true;
		} else {
			mainThread = false;
		}
		return mainThread;
	}

	public static void logDebug(String s) {
	}

	public static void logInfo(String s) {
	}

	public static void logError(String s) {
	}
}
