/*
 * Download progress dialog with a progress bar and a kB counter, optionally headed with the app
 * name in bold. It sets UpdateManager.updateDismissed true when shown and false after cancel or
 * dismiss. A back press opens a yes/no confirmation dialog. That dialog's key, cancel and button
 * listeners share the static flags exitDialogShown, skipNextKeyCancel and lastBackPressTime with
 * this class. InputState is updated on back, home and focus changes.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadingDialog extends javax.microedition.b.n {
    /**
     * Static, so the value passed to the most recent constructor is the one every dialog's
     * onCreate uses.
     */
    private static boolean showTitle = false;
    /**
     * Keeps confirmation dialogs from stacking: set when one is opened, cleared when it is
     * cancelled.
     */
    public static boolean exitDialogShown = false;
    public static boolean skipNextKeyCancel = false;
    public static long lastBackPressTime = 0;
    /**
     * Time in ms after the confirmation opens during which back presses on it are ignored.
     */
    public static long backPressDelayMs = 1000;
    private ProgressBar progressBar = null;
    private TextView titleView = null;
    private TextView progressTextView = null;
    private int progress = 0;
    DownloadingDialog dialogSelf = null;
    private Activity activity;

    public DownloadingDialog(Activity activity, boolean showTitle) {
        super(activity);
        this.activity = activity;
        DownloadingDialog.showTitle = showTitle;
    }

    /**
     * Progress goes to the bar as given. The size is shown in whole kilobytes by integer division,
     * so 5000 bytes shows "4 kB". Calls made before onCreate only store the progress, because the
     * views are still null.
     */
    public final void updateProgress(int progress, int size) {
        this.progress = progress;
        if (this.progressBar != null) {
            this.progressBar.setProgress(this.progress);
        }
        if (this.progressTextView != null) {
            this.progressTextView.setText((size / 1024) + " kB");
        }
    }

    public final void cancel() {
        super.cancel();
        UpdateManager.updateDismissed = false;
    }

    public final void dismiss() {
        super.dismiss();
        UpdateManager.updateDismissed = false;
    }

    /**
     * requestWindowFeature has to come before setContentView to take effect. progressBar and
     * progressTextView stay null until this runs.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialogSelf = this;
        requestWindowFeature(1);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_downloading_dialog);
        findViewById(R.id.dowloading_icon_loading);
        findViewById(R.id.dowloading_splash_loading);
        this.titleView = (TextView) findViewById(R.id.tv_downloading_title);
        this.titleView.setSelected(true);
        findViewById(R.id.tv_downloading_text);
        this.progressBar = (ProgressBar) findViewById(R.id.probar_downloading_dialog_progressbar);
        this.progressTextView = (TextView) findViewById(R.id.tv_downloading_dialog_progresstext);
        // The title is filled only when showTitle is true; otherwise it keeps the layout's text.
        if (showTitle) {
            String appName = this.activity.getResources().getString(R.string.MIDlet_Name);
            this.titleView.setText(Html.fromHtml("<b>" + appName + "</b>"));
        }
    }

    /**
     * Key 3 only sets backKeyPressed. Key 4 toggles it and arms skipNextKeyCancel, so
     * BackKeyListener ignores that same press on the new dialog. It then opens a confirmation
     * unless one is already shown. Returns false for these two keys and true for all others.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean pressed = false;
        if (keyCode == 3) {
            InputState.backKeyPressed = true;
        } else if (keyCode == 4) {
            InputState.backKeyPressed = !InputState.backKeyPressed;
            skipNextKeyCancel = true;
            if (!exitDialogShown) {
                lastBackPressTime = System.currentTimeMillis();
                InputState.backKeyPressed = true;
                exitDialogShown = true;
                javax.microedition.b.b dialog = new javax.microedition.b.b(this.activity);
                // Update status 2 or 3 gives the exit-confirmation title; any other status gives
                // the cancel-confirmation title.
                dialog.setTitle(this.activity.getResources().getString((UpdateManager.getStatus() == 2 || UpdateManager.getStatus() == 3) ? R.string.string_confirmation_exit : R.string.string_confirmation_cancel));
                dialog.setOnKeyListener(new BackKeyListener(this));
                dialog.setCancelable(false);
                dialog.setOnCancelListener(new ExitCancelListener(this));
                dialog.setButton3(this.activity.getResources().getString(R.string.string_COMMAND_YES), new ConfirmYesListener(this));
                dialog.setButton2(this.activity.getResources().getString(R.string.string_COMMAND_NO), new ConfirmNoListener(this));
                dialog.show();
            }
        } else {
            pressed = true;
        }
        return pressed;
    }

    /**
     * Losing focus sets backKeyPressed true and regaining focus clears it, before
     * InputState.refreshState applies the change.
     */
    public final void onWindowFocusChanged(boolean hasFocus) {
        InputState.backKeyPressed = !hasFocus;
        super.onWindowFocusChanged(hasFocus);
        InputState.refreshState();
    }

    public final void show() {
        super.show();
        UpdateManager.updateDismissed = true;
    }

    /**
     * The bar's maximum is always set to 100, so updateProgress values are read on a 0–100 scale.
     */
    public final void setMaxProgress(int max) {
        if (this.progressBar != null) {
            this.progressBar.setMax(100);
        }
    }
}
