/*
 * Key handler for the confirmation dialog that DownloadingDialog opens on back; it decides when a
 * back press there may cancel it, using static state kept on DownloadingDialog.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener(DownloadingDialog owner) {
    }

    /**
     * Back presses (key 4) within backPressDelayMs of the dialog opening are ignored. After that,
     * the first back press only clears skipNextKeyCancel, which the opening press set; the next
     * one toggles backKeyPressed and cancels the dialog. Returning false leaves every key
     * unconsumed.
     */
    public final boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
        if (i == 4) {
            if (System.currentTimeMillis() - DownloadingDialog.lastBackPressTime >= DownloadingDialog.backPressDelayMs) {
                if (!DownloadingDialog.skipNextKeyCancel) {
                    InputState.backKeyPressed = !InputState.backKeyPressed;
                    DownloadingDialog.exitDialogShown = false;
                    dialog.cancel();
                } else {
                    DownloadingDialog.skipNextKeyCancel = false;
                }
            }
        }
        return false;
    }
}
