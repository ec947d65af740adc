/*
 * Copies the body of an already opened connection into a file on the external storage. It then
 * either hands the file to the system installer and calls handler.dismiss, or deletes it and calls
 * handler.onCancel. Progress goes to the dialog on the UI thread, and the dialog is dismissed in
 * every outcome before the handler is told.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the update file into UpdateConfig.downloadPath on the external storage, showing its
 * progress in the InputState's DownloadingDialog. The download waits while the dialog is covered
 * and stops when the dialog is cancelled (UpdateManager.updateDismissed cleared).
 */
final class InputDialogTask implements Runnable
{
    final InputState inputState;
    private final HttpURLConnection connection;
    private final UpdateDismissHandler handler;

    InputDialogTask(InputState state, HttpURLConnection connection, UpdateDismissHandler handler)
    {
        this.inputState = state;
        this.connection = connection;
        this.handler = handler;
    }

    @Override
    public final void run()
    {
        String path = connection.getURL().getPath();
        // The file takes the last segment of the URL path, so "/dl/game.apk" gives "game.apk"; a
        // path with no slash is used whole, since lastIndexOf gives -1.
        File file = new File(Environment.getExternalStorageDirectory() + UpdateConfig.downloadPath + path.substring(path.lastIndexOf('/') + 1));
        boolean complete = false;
        try {
            file.getParentFile().mkdirs();
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            FileOutputStream out;
            // If the file can't be opened, the input stream is closed here, because the finally
            // below is not reached yet.
            try {
                out = new FileOutputStream(file);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[4096];
                int total = 0;
                int shown = -1;
                // The cancel flag is checked before every read, so a cancelled download stops
                // within one buffer; a read of 0 or -1 ends the loop.
                for (int n; UpdateManager.updateDismissed && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Multiplying in long keeps large files from overflowing: 5,000,000 of
                    // 20,000,000 bytes gives 25; an unknown length (-1) shows 0.
                    int percent = length > 0 ? (int) (total * 100L / length) : 0;
                    if (percent != shown) {
                        shown = percent;
                        final int bytes = total;
                        inputState.activity.runOnUiThread(() -> {
                            if (inputState.dialog != null) {
                                inputState.dialog.updateProgress(percent, bytes);
                            }
                        });
                    }
                    InputState.waitWhileCovered();
                }
                // With a known length, every byte must have arrived; with an unknown length, any
                // uncancelled end counts as complete.
                complete = UpdateManager.updateDismissed && (length < 0 || total == length);
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputState.activity.runOnUiThread(new DismissProgressRunnable(this));
        if (!complete) {
            file.delete();
            handler.onCancel();
            return;
        }
        // The system installer takes over and the game closes.
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            inputState.activity.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onCancel();
            return;
        }
        handler.dismiss();
    }
}
