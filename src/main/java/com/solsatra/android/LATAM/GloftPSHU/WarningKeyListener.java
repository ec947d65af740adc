/*
 * Key handler that consumes every key by returning true, so no key press, back included, reaches
 * the warning dialog's own handling.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WarningKeyListener implements DialogInterface.OnKeyListener {
    WarningKeyListener(ActivityMessage activityMessage) {
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
