package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.a.a_2;

import com.facebook.LoginActivity;

import java.util.function.BooleanSupplier;

import javax.microedition.midlet.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServicesTest {
    private final GameRun run = new GameRun();

    @Test
    public void giftThenFacebookLogInSignsInOnlineWithTheBannedAccountAndLeavingTracksAndSchedules() throws Exception {
        System.setProperty("standin.online.gift", "coin:50");
        System.setProperty("standin.online.ban", "facebook:100001");
        StandInServer.start();
        try {
            play(run.start().controller.get());
        } finally {
            StandInServer.stop();
            System.clearProperty("standin.online.gift");
            System.clearProperty("standin.online.ban");
            run.end();
        }
    }

    private void play(c game) throws Exception {
        paced(() -> GameEngine.gameState == 12);
        tap(210, 100);
        paced(() -> GameEngine.gameState == 5);
        run.greeted();
        paced(() -> "You got 50 coins!".equals(GameRun.get("couponText")));
        for (int i = 0; i < 5 && (boolean) GameRun.get("couponShown"); i++) {
            tap(400, 349);
        }

        // Menu, Options: the reminders on, then Log in; its dialog leaves the game, and so does the friends' one.
        tap(743, 39);
        tap(210, 157);
        tap(590, 157);
        tap(210, 269);
        paced(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        answerSignIn(game);
        paced(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        answerSignIn(game);
        assertEquals("Alex Rivera", a_2.j().name);
        assertEquals(5, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        paced(() -> TrackingHandler.received.stream().anyMatch(event -> event.optInt("type") == 168904));

        // The game signs in with the Facebook id and token; the server refuses the account and names its ban text.
        paced(() -> "This account may no longer play online.".equals(GameRun.get("banResult")));
        assertEquals(true, GameRun.get("loginDenied"));
    }

    /** Frames of the game, each taking its time (the game's clock is the system's), until the condition holds. */
    private void paced(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            run.frames(1);
            Thread.sleep(33);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A tap, then a second of the game. */
    private void tap(int x, int y) throws InterruptedException {
        run.tap(x, y);
        int[] left = {20};
        paced(() -> left[0]-- <= 0);
    }

    /** Android's part in the stand-in's sign-in dialog: the game pauses under it, the user accepts, the game resumes. */
    private void answerSignIn(c game) {
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(new ComponentName(game, LoginActivity.class), asked.intent.getComponent());
        run.controller.pause();
        Activity dialog = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        shadowOf(game).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        run.controller.resume();
    }
}
