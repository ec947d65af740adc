package com.solsatra.android2d.igp;

import android.content.Intent;

/**
 * The IGP screen (IGPScreenshot) over the game. It counts as visible from its opening until the
 * game, back in front, hides it.
 */
public final class IgpScreen {
	private static boolean visible = false;

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean show) {
		if (show && !visible) {
			javax.microedition.midlet.c.aim.startActivity(new Intent(javax.microedition.midlet.c.aim, IGPScreenshot.class));
		}
		visible = show;
	}
}
