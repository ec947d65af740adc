package com.solsatra.android2d.igp;

/**
 * The IGP's user id (anonymous:<device id> unless another is set).
 */
public final class IgpSettings {
	static String userId = null;

	public static void setUserId(String id) {
		userId = id;
	}
}
