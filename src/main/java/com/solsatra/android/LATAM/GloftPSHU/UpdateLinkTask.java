/*
 * Opens the update link through a new InputState on whatever thread runs it;
 * UpdateManager.checkUpdateAsync starts it on a new thread.
 */
package com.solsatra.android.LATAM.GloftPSHU;

final class UpdateLinkTask implements Runnable
{
    private String url;

    UpdateLinkTask(String link)
    {
        super();
        this.url = link;
        return;
    }

    @Override
    public final void run()
    {
        InputState state = new InputState(javax.microedition.midlet.c.aim, true);
        String link = this.url;
        // A blank link (null, empty, "null" or only spaces) falls back to the link stored for this
        // version; if that is also null, nothing opens.
        if (UpdateManager.isBlank(link)) {
            link = UpdateManager.getDownloadLink();
        }
        if (link == null) {
            return;
        }
        // Text before the first "http" is dropped.
        state.openUpdate(link.substring(link.indexOf("http")), new UpdateDismissHandler(this));
        return;
    }
}
