/*
 * Runs when the update dialog ends: onCancel resets UpdateManager.updateDismissed and calls
 * c.aim.ry() only for status 2 or 3, while dismiss calls it every time.
 */
package com.solsatra.android.LATAM.GloftPSHU;

public class UpdateDismissHandler
{


    UpdateDismissHandler(UpdateLinkTask task)
    {
        super();
        return;
    }

    public void dismiss()
    {
        javax.microedition.midlet.c.aim.ry();
        return;
    }

    public void onCancel()
    {
        UpdateManager.updateDismissed = false;
        if (!((UpdateManager.getStatus() == 2) || (UpdateManager.getStatus() == 3))) {
        } else {
            javax.microedition.midlet.c.aim.ry();
        }
        return;
    }
}
