package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;

/**
 * Yes on the download's BACK confirmation: the download dialog is cancelled, which stops the
 * download; on status 2 or 3 the game then closes (UpdateDismissHandler.onCancel).
 */
final class ConfirmYesListener implements DialogInterface.OnClickListener {
    private final DownloadingDialog owner;

    ConfirmYesListener(DownloadingDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        DownloadingDialog.exitDialogShown = false;
        dialog.dismiss();
        InputState.backKeyPressed = false;
        this.owner.cancel();
        InputState.refreshState();
    }
}
