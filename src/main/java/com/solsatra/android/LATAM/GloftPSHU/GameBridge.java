package com.solsatra.android.LATAM.GloftPSHU;

/** What the platform side (billing, social network) hands back to the game. */
public final class GameBridge {
	/** The server's code of the last purchase-limit answer. */
	public static String limitCode;
	/** The last message for the game, and its kind. */
	public static int messageKind;
	public static String message;

	public static void setLimitCode(String code) {
		limitCode = code;
	}

	/** The billing's web page was left: the game has the screen again. */
	public static void notifyExit() {
		javax.microedition.midlet.c.ajk = 2;
	}

	public static void sendMessage(int kind, String text) {
		messageKind = kind;
		message = text;
	}
}
