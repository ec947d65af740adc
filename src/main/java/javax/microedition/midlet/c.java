package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.RunningAppDetector;
import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.IapManager;

import java.io.InputStream;
import java.util.Properties;

import javax.microedition.b.o;

/**
 * The MIDlet activity (also called MidletActivity): the activity in which the game runs. It creates the MIDlet named
 * by the app property MIDlet-1, starts it, and passes hide/show to the Display; its static fields are the settings
 * that StartGame sets and the state that the midlet package's helpers share.
 */
public class c extends BaseActivity {
    /** The launcher activity and the running MIDlet activity (null until the game runs). */
    public static Activity ain;
    public static c aim;

    // Settings set by StartGame.
    public static boolean aiq, aja, ais, ait, aiw, aiZ, aiu, aiv, aiD, aiE, aiJ, aiF, aiG, aiH, aiL, aiM, aiN, aiO,
            aiP, aiQ, aiR, aiA, aiB, aiU, aiV, aiW, aiX, aix, ajp;
    /** The game runs in its own activity, started by the launcher's WrapperLauncher. */
    public static boolean aiT;
    /** The launcher's native main activity is up. */
    public static boolean ajb;
    public static int ajr;
    public static String aiK, aiS, VERSION, aiz;
    /** 1 while an overlay (IAP dialog, web page, SMS send, Facebook request) is in front of the game, 2 once it ends. */
    public static int ajk;

    // State shared with IapStarter, PhoneCallListener and the screen and toast runnables.
    public static boolean busy, debugMode, inCall, keepScreenOn;
    public static String storeKey, secondaryKey;
    public static c eventListener;
    public static Toast toast;

    private MIDlet midlet;
    private boolean overlaid;
    private PhoneStateListener callListener;

    public static void setInCall(boolean calling) {
        inCall = calling;
    }

    /** The app property named key; "timemillis" answers the current time in ms. */
    public static String b(Context context, String key) {
        if (key.equals("timemillis")) {
            return String.valueOf(System.currentTimeMillis());
        }
        if (MIDlet.config == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getResources().openRawResource(R.raw.app)) {
                properties.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("app properties", e);
            }
            MIDlet.config = properties;
        }
        return MIDlet.config.getProperty(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aim = this;
        eventListener = this;
        busy = true;
        storeKey = aiK;
        secondaryKey = aiS;
        debugMode = BuildFlags.debugMode;
        GameWrapper.handleLaunch(this, "");
        FacebookHelper.onCreate(savedInstanceState);
        new Thread(new IapStarter()).start();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(new AudioFocusListener(this),
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        callListener = new PhoneCallListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        String[] midlet1 = b(this, "MIDlet-1").split(",");
        try {
            midlet = (MIDlet) Class.forName(midlet1[2].trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MIDlet-1", e);
        }
        // A game that outlived its activity shows its screen in this one.
        if (o.b(midlet).getCurrent() != null) {
            o.b(midlet).setCurrent(o.b(midlet).getCurrent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FacebookHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        aim = this;
        GameWrapper.handleLaunch(this, "");
        midlet.cH();
        busy = false;
        if (!overlaid) {
            o.b(midlet).show();
        }
        overlaid = false;
        IapManager.registerSmsReceiver();
        FacebookHelper.onResume();
        RunningAppDetector.startDetection();
    }

    @Override
    protected void onPause() {
        // While an overlay is in front the game is not paused: it still waits for the overlay's answer.
        overlaid = ajk == 1;
        if (!overlaid) {
            o.b(midlet).hide();
        }
        IapManager.unregisterSmsReceiver();
        FacebookHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        FacebookHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        FacebookHelper.onDestroy();
        if (callListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
                    PhoneStateListener.LISTEN_NONE);
            callListener = null;
        }
        if (aim == this) {
            aim = null;
        }
        super.onDestroy();
    }

    /** Ends the process (after the game's activity has finished on old Android versions). */
    public void rw() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Quits the game (a forced update was dismissed). */
    public void ry() {
        finish();
    }
}
