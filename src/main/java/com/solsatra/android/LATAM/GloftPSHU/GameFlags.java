package com.solsatra.android.LATAM.GloftPSHU;

/**
 * The game flag that SMS.isGameFlagSet reports.
 */
public final class GameFlags {
	public static boolean flagSet = false;
}
