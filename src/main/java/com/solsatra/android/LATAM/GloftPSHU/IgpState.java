package com.solsatra.android.LATAM.GloftPSHU;

/**
 * The device code of the IGP page being bought (SMS.buyIGP).
 */
public final class IgpState {
	public static String currentCode = null;
}
