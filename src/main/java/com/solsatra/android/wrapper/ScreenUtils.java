/*
 * Makes an activity's window fullscreen. The fullscreen flag is always set, and the navigation bar
 * is also hidden, in sticky immersive mode, only when BuildFlags.immersiveMode is on.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Hides the status bar, and the navigation bar too in immersive mode. */
    public static void applyFullscreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (BuildFlags.immersiveMode) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
