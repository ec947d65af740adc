package javax.microedition.b;

import android.app.Activity;
import android.widget.Toast;

import javax.microedition.midlet.c;

/** A short notice over the game (J2ME's Alert): it shows when it is made, and setTimeout(-1) takes it down. */
public class a_2 {
    private static Toast notice;

    public a_2(final String text) {
        final Activity activity = c.aim;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (notice != null) {
                    notice.cancel();
                }
                notice = Toast.makeText(activity, text, Toast.LENGTH_LONG);
                notice.show();
            }
        });
    }

    /** A negative timeout takes the notice down now; the others leave it for its own time. */
    public static void setTimeout(int timeout) {
        if (timeout < 0 && notice != null) {
            c.aim.runOnUiThread(new Runnable() {
                public void run() {
                    if (notice != null) {
                        notice.cancel();
                        notice = null;
                    }
                }
            });
        }
    }
}
