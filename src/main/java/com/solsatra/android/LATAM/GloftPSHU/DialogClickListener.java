/*
 * Handles the Ok button of the AlertDialogRunnable's dialog by calling the handler's onCancel, so
 * pressing Ok and cancelling act the same.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    private AlertDialogRunnable parent;

    DialogClickListener(AlertDialogRunnable runnable)
    {
        super();
        parent = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.parent.handler.onCancel();
        return;
    }
}
