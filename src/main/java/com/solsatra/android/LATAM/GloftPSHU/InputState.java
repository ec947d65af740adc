package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update screen: opens the update link, shows the download dialog while the file comes in
 * (InputDialogTask), or the server's message in an alert when the link answers with text.
 */
public class InputState
{
    /** Set while the download dialog is covered (BACK, HOME or lost focus); the download waits. */
    public static boolean backKeyPressed = false;
    public static Activity context;
    /** The game's language code (UpdateManager.setCountry), sent with the link request. */
    public static String language;
    /** The server's message shown by AlertDialogRunnable, as HTML. */
    public static String updateMessage = "";
    private static final Object pauseLock = new Object();

    DownloadingDialog dialog;
    final Activity activity;
    private final boolean showTitle;

    public InputState(Activity activity, boolean showTitle)
    {
        this.activity = activity;
        this.showTitle = showTitle;
        InputState.context = activity;
    }

    /** Wakes a download that waits while the dialog was covered. */
    public static void refreshState()
    {
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    /** Blocks the calling download while the dialog is covered or asks to cancel, until it is closed. */
    static void waitWhileCovered() throws InterruptedException
    {
        synchronized (pauseLock) {
            while ((backKeyPressed || DownloadingDialog.exitDialogShown) && UpdateManager.updateDismissed) {
                pauseLock.wait(500);
            }
        }
    }

    /**
     * Runs on a worker thread (UpdateLinkTask). A 200 answer that is not text is the update file,
     * downloaded by InputDialogTask; any other answer is a message from the server.
     */
    public void openUpdate(String link, UpdateDismissHandler handler)
    {
        UpdateManager.updateDismissed = true;
        activity.runOnUiThread(() -> {
            dialog = new DownloadingDialog(activity, showTitle);
            dialog.show();
            dialog.setMaxProgress(100);
        });
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (language != null) {
                connection.setRequestProperty("Accept-Language", language);
            }
            int code = connection.getResponseCode();
            String type = connection.getContentType();
            if (code == 200 && (type == null || !type.startsWith("text/"))) {
                new Thread(new InputDialogTask(this, connection, handler)).start();
                return;
            }
            InputStream body = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            updateMessage = UpdateManager.readStream(body);
        } catch (IOException e) {
            e.printStackTrace();
            updateMessage = "";
        }
        activity.runOnUiThread(new DismissDialogRunnable(this));
        if (UpdateManager.isBlank(updateMessage)) {
            handler.onCancel();
        } else {
            activity.runOnUiThread(new AlertDialogRunnable(this, handler));
        }
    }
}
