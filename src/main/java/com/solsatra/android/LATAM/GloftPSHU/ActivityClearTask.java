package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

/**
 * Started by the running-app warning's exit button with a cleared task and the extra EXIT: it
 * closes the last screen and ends the game's process.
 */
public final class ActivityClearTask extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Process.killProcess(Process.myPid());
        }
    }
}
