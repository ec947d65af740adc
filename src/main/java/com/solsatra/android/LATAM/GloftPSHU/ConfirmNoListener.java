package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;

/**
 * No on the download's BACK confirmation: the confirmation closes and the download goes on.
 */
final class ConfirmNoListener implements DialogInterface.OnClickListener {
    ConfirmNoListener(DownloadingDialog owner) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        DownloadingDialog.exitDialogShown = false;
        dialog.dismiss();
        InputState.backKeyPressed = false;
        InputState.refreshState();
    }
}
