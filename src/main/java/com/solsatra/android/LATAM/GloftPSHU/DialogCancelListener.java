/*
 * Passes a cancel of the AlertDialogRunnable's dialog, such as one from the back key, to its
 * handler's onCancel, the same call the Ok button makes.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    private AlertDialogRunnable parent;

    DialogCancelListener(AlertDialogRunnable runnable)
    {
        super();
        parent = runnable;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.parent.handler.onCancel();
        return;
    }
}
