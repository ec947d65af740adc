/*
 * Loads the push notification icon from a raw resource into one shared static bitmap, which
 * getBitmap returns; it stays null until a load succeeds.
 */
package com.solsatra.android.LATAM.GloftPSHU.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class NotificationIconLoader {
	private static Bitmap iconBitmap = null;

	public static Bitmap getBitmap() {
		return iconBitmap;
	}

	public static boolean loadIcon(Context context) {
		iconBitmap = null;
		int i = 0;
		try {
			i = context
					.getResources()
					.getIdentifier(PushNotification.iconResourceName,
							"raw", context.getPackageName());
			iconBitmap = BitmapFactory.decodeResource(context
					.getResources(), i);
		} catch (Exception e) {
			iconBitmap = null;
		}
		// getIdentifier returns 0 for an unknown name, so success needs a positive id and a
		// decoded bitmap; any exception leaves the bitmap null and the result false.
		if ((iconBitmap != null) && (i > 0))
			return true;
		return false;
	}
}
