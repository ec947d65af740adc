package javax.microedition.midlet;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.wrapper.GameWrapper;

import java.util.Properties;

/**
 * The J2ME MIDlet: the game's application object, created and started by the MIDlet activity {@link c}.
 */
public abstract class MIDlet {
    /** The app properties (res/raw/app.jad), the one table that every property reader reads. */
    public static Properties config;

    protected MIDlet() {
        c.b(GameWrapper.getContext(), "");
    }

    /** J2ME startApp: the activity calls it on every start and resume. */
    public abstract void cH();

    /** J2ME: the MIDlet has ended; its activity finishes (and the launcher with it). */
    public final void notifyDestroyed() {
        c.aim.ry();
    }

    public String getAppProperty(String key) {
        return c.b(GameWrapper.getContext(), key);
    }

    public String eb(String key) {
        return getAppProperty(key);
    }

    public String getConfig(String key) {
        return getAppProperty(key);
    }

    /** The game's platform requests: MIDlet://minimize, stayAwake, allowSleep, Show_Toast_text and web pages. */
    public void handleMessage(String message) {
        c activity = c.aim;
        if (message.equals("MIDlet://minimize")) {
            activity.moveTaskToBack(true);
        } else if (message.equals("MIDlet://stayAwake")) {
            activity.runOnUiThread(new ScreenOnRunnable(activity));
        } else if (message.equals("MIDlet://allowSleep")) {
            activity.runOnUiThread(new ScreenOffRunnable(activity));
        } else if (message.startsWith("Show_Toast_")) {
            activity.runOnUiThread(new ToastRunnable(activity, message.substring("Show_Toast_".length())));
        } else if (message.startsWith("http")) {
            openUrl(message);
        }
    }

    public void openUrl(String url) {
        c.aim.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
