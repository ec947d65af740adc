/*
 * Boots the game through its StartGame launcher, with TestMidlet named in the MIDlet-1 property.
 * From the Recorder canvas it checks that frames are painted, touches and keys arrive, platform
 * requests change the window or show toasts, and pausing or a phone call hides the canvas.
 * TestMidlet keeps its latest instance and its start count in static fields, which each test reads
 * after startGame. Recorder only counts paints and appends callback names to a list that the tests
 * compare as text.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.LATAM.GloftPSHU.StartGame;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.b.d;
import javax.microedition.b.o;
import javax.microedition.b.s;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixes an 800 by 480 dp landscape screen at mdpi, where one dp is one pixel.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MidletActivityTest {
    /** A MIDlet that shows a canvas recording its callbacks. */
    public static class TestMidlet extends MIDlet {
        /**
         * Set by each new TestMidlet, so it points at the last one built.
         * timemillisAnswersTheCurrentTime builds one as well.
         */
        static TestMidlet instance;
        static int starts;
        Recorder canvas;

        public TestMidlet() {
            instance = this;
        }

        /**
         * Counts every call but creates and shows the Recorder only the first time, so later calls
         * on the same instance keep the same canvas and its recorded calls.
         */
        @Override
        public void cH() {
            starts++;
            if (canvas == null) {
                canvas = new Recorder();
                o.b(this).setCurrent(canvas);
            }
        }
    }

    static class Recorder extends d {
        /**
         * The tests compare the whole list through toString, so both the order of entries and
         * their exact text matter.
         */
        final List<String> calls = new ArrayList<String>();
        int frames;

        @Override
        protected void paint(s g) {
            frames++;
        }

        @Override
        protected void keyPressed(int keyCode) {
            calls.add("key " + keyCode);
        }

        @Override
        public void pointerPressed(int x, int y) {
            calls.add("press " + x + " " + y);
        }

        @Override
        public void pointerReleased(int x, int y) {
            calls.add("release " + x + " " + y);
        }

        @Override
        public void hideNotify() {
            calls.add("hide");
        }

        @Override
        public void showNotify() {
            calls.add("show");
        }
    }

    @Before
    public void runTheTestMidlet() {
        c.b(RuntimeEnvironment.getApplication(), "");
        // Names TestMidlet as the first MIDlet, in the standard name, icon, class form.
        MIDlet.config.setProperty("MIDlet-1", "Test, /icon.png, " + TestMidlet.class.getName());
    }

    /**
     * Runs the launcher, which must have started an activity for result with request code 274. It
     * then builds c from that intent and takes it through setup.
     */
    private static ActivityController<c> startGame() {
        StartGame launcher = Robolectric.buildActivity(StartGame.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(274, started.requestCode);
        return Robolectric.buildActivity(c.class, started.intent).setup();
    }

    @Test
    public void launcherStartsTheGameActivityWhichStartsTheMidletAndRunsFrames() {
        c game = startGame().get();
        assertSame(game, c.aim);
        assertTrue(TestMidlet.starts > 0);
        int frames = TestMidlet.instance.canvas.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(330));
        // 330 ms of main-looper time must bring at least 9 more paints, which is one every 37 ms
        // or faster.
        assertTrue(TestMidlet.instance.canvas.frames >= frames + 9);
    }

    @Test
    public void timemillisAnswersTheCurrentTime() {
        long before = System.currentTimeMillis();
        // A TestMidlet built directly still answers timemillis with a time that lies between the
        // two clock readings.
        long time = Long.parseLong(new TestMidlet().getAppProperty("timemillis"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void touchesAndKeysReachTheCanvas() {
        c game = startGame().get();
        Recorder canvas = TestMidlet.instance.canvas;
        canvas.calls.clear();
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 40, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 50, 0));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        // Touch coordinates are expected to arrive unchanged at this density. The Back key arrives
        // as -7 and the 5 key as 53, the character code of '5'.
        assertEquals("[press 120 40, release 130 50, key -7, key 53]", canvas.calls.toString());
    }

    @Test
    public void platformRequestsKeepTheScreenOnAndShowToasts() {
        c game = startGame().get();
        // stayAwake sets FLAG_KEEP_SCREEN_ON on the game's window and allowSleep clears it.
        // Show_Toast_Saved shows the toast Saved.
        TestMidlet.instance.handleMessage("MIDlet://stayAwake");
        assertEquals(FLAG_KEEP_SCREEN_ON, game.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        TestMidlet.instance.handleMessage("MIDlet://allowSleep");
        assertEquals(0, game.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        TestMidlet.instance.handleMessage("Show_Toast_Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGamePausesWhenHiddenAndOnAPhoneCall() {
        ActivityController<c> game = startGame();
        Recorder canvas = TestMidlet.instance.canvas;
        canvas.calls.clear();
        game.pause();
        // While the game is paused, no frame is painted over 330 ms of looper time.
        int frames = canvas.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(330));
        assertEquals(frames, canvas.frames);
        game.resume();
        shadowOf((TelephonyManager) game.get().getSystemService(c.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The pause, the resume and a ringing call give hide, show, hide. The call returning to
        // idle adds show.
        assertEquals("[hide, show, hide]", canvas.calls.toString());
        shadowOf((TelephonyManager) game.get().getSystemService(c.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("[hide, show, hide, show]", canvas.calls.toString());
    }
}
