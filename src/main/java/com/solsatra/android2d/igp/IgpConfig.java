package com.solsatra.android2d.igp;

/**
 * Whether IGP purchases are tracked (set from the wrapper's tracking flag by IgpManager.setup).
 */
public final class IgpConfig {
	public static boolean trackingEnabled = false;
}
