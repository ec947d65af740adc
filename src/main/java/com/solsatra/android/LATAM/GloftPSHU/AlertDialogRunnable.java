/*
 * Builds and shows an alert titled with the app name string, whose HTML-formatted text comes from
 * InputState.updateMessage; pressing Ok and cancelling both call the handler's onCancel.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.AlertDialog;
import android.text.Html;

final class AlertDialogRunnable implements Runnable
{
    /**
     * Both dialog listeners reach the handler through this field.
     */
    final UpdateDismissHandler handler;

    AlertDialogRunnable(InputState state, UpdateDismissHandler dismissHandler)
    {
        super();
        handler = dismissHandler;
    }

    @Override
    public final void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(InputState.context);
        builder.setMessage(Html.fromHtml(InputState.updateMessage)).setNeutralButton("Ok", new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(
            this)).setTitle(InputState.context.getString(R.string.MIDlet_Name)).show();
        return;
    }
}
