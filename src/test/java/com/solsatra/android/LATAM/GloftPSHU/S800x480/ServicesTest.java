package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.a.a_2;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.LoginActivity;
import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;
import com.solsatra.android.LATAM.GloftPSHU.StartGame;
import com.solsatra.android.wrapper.WrapperLauncher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import standin.TrackingHandler;

/**
 * Jobs 14 to 17 as the running game joins them: the game server's gift arrives in play; the menu's Facebook log-in
 * (whose dialog leaves the game: its tracking events go out and its reminders are scheduled) loads the user and signs
 * the game in online with the Facebook account, which the server bans here: the ban text it names arrives.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServicesTest {
    private ActivityController<c> controller;
    private c game;

    @Test
    public void giftThenFacebookLogInSignsInOnlineWithTheBannedAccountAndLeavingTracksAndSchedules() throws Exception {
        System.setProperty("standin.online.gift", "coin:50");
        System.setProperty("standin.online.ban", "facebook:100001");
        StandInServer.start();
        try {
            play();
        } finally {
            StandInServer.stop();
            System.clearProperty("standin.online.gift");
            System.clearProperty("standin.online.ban");
            // What outlives the test goes, as in StartTest, with the online and Facebook state of this game.
            controller.pause().stop().destroy();
            a_2.g();
            NetworkClient.clearSession();
            for (String flag : new String[] {"onlineSignedIn", "onlineReady", "onlineBusy", "loginDenied", "banPending", "couponShown", "isAltKey"}) {
                field(flag).setBoolean(null, false);
            }
            field("bannedFlag").setInt(null, 0);
            field("banResult").set(null, null);
            GloftPSHU.engine = GloftPSHU.game = GloftPSHU.gameEngine = null;
            WrapperLauncher.screenWidth = WrapperLauncher.screenHeight = 0;
        }
    }

    private void play() throws Exception {
        StartGame launcher = Robolectric.buildActivity(StartGame.class).setup().get();
        controller = Robolectric.buildActivity(c.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup();
        game = controller.get();
        frames(() -> GameEngine.gameState == 12);
        tap(210, 100);
        frames(() -> GameEngine.gameState == 5);
        tap(400, 350);
        tap(560, 350);
        frames(() -> "You got 50 coins!".equals(value("couponText")));
        tap(400, 349);

        // Menu, Options: the reminders on, then Log in; its dialog leaves the game, and so does the friends' one.
        tap(743, 39);
        tap(210, 157);
        tap(590, 157);
        tap(210, 269);
        answerSignIn();
        frames(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        answerSignIn();
        assertEquals("Alex Rivera", a_2.j().name);
        assertEquals(5, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        frames(() -> TrackingHandler.received.stream().anyMatch(event -> event.optInt("type") == 168904));

        // The game signs in with the Facebook id and token; the server refuses the account and names its ban text.
        frames(() -> "This account may no longer play online.".equals(value("banResult")));
        assertEquals(true, value("loginDenied"));
    }

    /** Frames of the game, each taking its time (the game's clock is the system's), until the condition holds. */
    private static void frames(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(33);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Android's part in the stand-in's sign-in dialog: the game pauses under it, the user accepts, the game resumes. */
    private void answerSignIn() {
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(new ComponentName(game, LoginActivity.class), asked.intent.getComponent());
        controller.pause();
        Activity dialog = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        shadowOf(game).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        controller.resume();
    }

    private void tap(int x, int y) throws InterruptedException {
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
        int[] left = {30};
        frames(() -> left[0]-- <= 0);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = GameEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object value(String name) {
        try {
            return field(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
