package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 2: the in-game and main menus, the options (sound, music, vibration, language, web pages), exit; a state
 * change through changeState reaches the screen of its state.
 */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest {
    @Test
    public void theMenusSwitchTheOptionsChangeTheLanguageOpenThePagesAndExit() {
        GameRun run = GameRun.toHub();
        try {
            // A state change through changeState: the main menu's init builds its menu (Play, Continue, Options,
            // Exit); its Play goes through the loading screen back into play.
            GameRun.call("changeState", 4, true, true);
            run.frames(2);
            assertEquals(4, GameEngine.currentMode2);
            assertArrayEquals(new int[] {8, 17, 10, 15}, entries());
            run.tap(400, 188);
            run.loaded();
            run.tap(743, 39);
            assertArrayEquals(new int[] {17, 20, 10, 14, 18, 15, 67}, entries());
            // Options: sound effects off, music off, vibration on (it vibrates).
            run.menuEntry(0, 1);
            run.menuEntry(0, 0);
            run.menuEntry(1, 0);
            run.menuEntry(0, 1);
            boolean[] flags = (boolean[]) GameRun.get("buttonFlags");
            assertFalse(flags[0] || flags[1]);
            assertTrue((Boolean) GameRun.get("soundEnabled"));
            Vibrator vibrator = (Vibrator) run.controller.get().getSystemService(Vibrator.class);
            assertEquals(300, shadowOf(vibrator).getMilliseconds());
            assertEquals(Arrays.asList(56, 58, 1104), Arrays.asList(entries()[0], entries()[1], entries()[2]));
            // Privacy opens its web page in the game's language.
            run.menuEntry(1, 3);
            Intent page = shadowOf(run.controller.get()).getNextStartedActivity();
            assertEquals("http://www.publisher.example/privacy-notice/?lang=EN", page.getDataString());
            // Language, Português, Yes: the texts are read again in Portuguese, About's with the version filled in.
            run.menuEntry(0, 2);
            run.menuEntry(1, 0);
            run.menuEntry(0, 0);
            run.loaded();
            assertEquals("Opções", GameEngine.getString(10, 0));
            assertEquals("Versão 1.2.1", GameEngine.getString(1078, 0));
            // Main menu, Yes: the game goes through the loading screen to the main menu (state 4).
            run.tap(743, 39);
            run.menuEntry(0, 2);
            run.menuEntry(0, 0);
            run.loaded(4);
            assertArrayEquals(new int[] {8, 17, 10, 15}, entries());
            // Exit asks; Yes ends the game.
            run.tap(400, 404);
            assertArrayEquals(new int[] {2, 1}, entries());
            run.tap(400, 260);
            assertTrue(run.controller.get().isFinishing());
        } finally {
            run.end();
        }
    }

    /** The codes of the menu's entries. */
    private static int[] entries() {
        return Arrays.copyOf((int[]) GameRun.get("cellCodes"), (int) GameRun.get("effectCount"));
    }
}
