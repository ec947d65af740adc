package com.solsatra.android2d.igp;

/**
 * The state of the cross-promotion (IGP) that the game and the wrapper read.
 */
public final class IGP {
	/** Set once IgpManager.setup has run. */
	public static boolean loaded = false;
	/** While set, the IGP screen's condition text opens nothing. */
	public static boolean isLocked = false;

	public static String getUserId() {
		return IgpSettings.userId;
	}
}
