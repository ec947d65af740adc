package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.c.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 9: the game's sounds and music play through the Player layer, and stop when it is hidden or a call comes. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundTest {
    @Test
    public void musicAndSoundsPlayAndAPhoneCallStopsThemUnderThePauseMenu() {
        GameRun run = GameRun.toHub();
        try {
            run.until(() -> playing().contains(51) && hasMusic());
            // A call: the game is paused and its sounds have stopped; when it ends, the game is
            // shown again under its menu.
            shadowOf(run.controller.get().getSystemService(TelephonyManager.class))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertEquals(new ArrayList<Integer>(), playing());
            shadowOf(run.controller.get().getSystemService(TelephonyManager.class))
                    .setCallState(TelephonyManager.CALL_STATE_IDLE);
            run.frames(10);
            assertTrue((Boolean) GameRun.get("demoMode"));
            // Resume: the game's music comes back.
            run.menuEntry(0, 0);
            run.until(() -> hasMusic());
            assertTrue(hasMusic());
        } finally {
            run.end();
        }
    }

    @Test
    public void aHideAndShowDuringTheLoadingScreenLetsItLoad() {
        GameRun run = new GameRun().start();
        try {
            run.until(() -> GameEngine.gameState == 12);
            run.tap(210, 100);
            run.until(() -> GameEngine.gameState == 1);
            run.controller.pause();
            run.controller.resume();
            run.until(() -> GameEngine.gameState == 5);
            assertEquals(5, GameEngine.gameState);
        } finally {
            run.end();
        }
    }

    @Test
    public void theSwitchesStopMusicAndEffectsAndVibrationGoesWithItsOwn() {
        GameRun run = GameRun.toHub();
        try {
            run.until(() -> hasMusic());
            GameRun.call("enterMenuOne");
            GameRun.call("enterMenuZero");
            run.frames(30);
            assertFalse(hasMusic());
            GameEngine.playSfx(18, false);
            run.frames(300);
            assertEquals(new ArrayList<Integer>(), playing());
            // The listed sounds vibrate first, when vibration is on.
            Vibrator vibrator = run.controller.get().getSystemService(Vibrator.class);
            GameEngine.playSfx(15, false);
            assertFalse(shadowOf(vibrator).isVibrating());
            GameRun.call("setMusicEnabled", true);
            GameEngine.playSfx(15, false);
            assertEquals(100, shadowOf(vibrator).getMilliseconds());
            // Music on again: its sound plays, and the music goes on.
            GameRun.call("enterMenuTwo");
            run.frames(5);
            assertTrue(hasMusic());
        } finally {
            run.end();
        }
    }

    /** The sounds of the channels whose players play. */
    private static List<Integer> playing() {
        c[] players = (c[]) GameRun.get(Sprite.class, "channelPlayer");
        int[] sounds = (int[]) GameRun.get(Sprite.class, "channelSoundIndex");
        List<Integer> playing = new ArrayList<Integer>();
        for (int ch = 0; players != null && ch < players.length; ch++) {
            if (players[ch] != null && players[ch].getState() == c.STARTED) {
                playing.add(sounds[ch]);
            }
        }
        return playing;
    }

    /** A music track (a sound whose row in the sound table has the music flag) plays. */
    private static boolean hasMusic() {
        for (int sound : playing()) {
            if ((Boolean) GameRun.call("isOptionOn", sound)) {
                return true;
            }
        }
        return false;
    }
}
