/*
 * Cancel handler for the confirmation dialog. Clearing exitDialogShown lets the next back press on
 * DownloadingDialog open a new confirmation.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnCancelListener {
    ExitCancelListener(DownloadingDialog owner) {
    }

    public final void onCancel(DialogInterface dialog) {
        DownloadingDialog.exitDialogShown = false;
    }
}
