/*
 * Holds fixed static device data: three identical codes and a profile string of space-separated
 * key|value pairs.
 */
package com.solsatra.android.LATAM.GloftPSHU;

public final class DeviceProfile {
	public static String[] deviceCodes = new String[]{"1146", "1146", "1146"};
	public static String deviceInfo = "resolution|320240 chipset|MT6253 touch|1";

	public DeviceProfile() {
		super();
	}
}
