package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The running-app warning: a dialog with the message of the extra "warning_message" that no key
 * closes (WarningKeyListener); its one button (ExitClickListener) ends the game.
 */
public final class ActivityMessage extends Activity {
    public Context context;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
        this.dialog = new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("warning_message"))
                .setCancelable(false)
                .setOnKeyListener(new WarningKeyListener(this))
                .setPositiveButton(R.string.COMMAND_OK, new ExitClickListener(this))
                .create();
        this.dialog.show();
    }

    /** Also called by the exit button, right after finish(): the dialog goes with the activity. */
    @Override
    public void onDestroy() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onDestroy();
    }
}
