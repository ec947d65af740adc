package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: a new game loads into the hub (its scene panels and HUD); the title menu's Play goes on with that game. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NewGameTest {
    @Test
    public void aNewGameLoadsIntoTheHubAndTheTitleMenusPlayGoesOnWithIt() {
        GameRun run = GameRun.toHub();
        try {
            // The hub's view with its three tile layers (sky, hills, ground) and the HUD's Menu; the game has begun.
            assertEquals(1, GameRun.call("getCurrentState"));
            assertEquals(1, GameEngine.getCurrentTree().data[4]);
            Bitmap shot = shot(run);
            assertEquals(0xB0DCF8, shot.getPixel(400, 150) & 0xFFFFFF);
            assertEquals(0x70B860, shot.getPixel(20, 260) & 0xFFFFFF);
            assertEquals(0xB08458, shot.getPixel(300, 380) & 0xFFFFFF);
            assertEquals(0x6A4AAA, shot.getPixel(710, 20) & 0xFFFFFF);
            GameRun.call("applyStatChange", 1, 7, false);
            // Menu, Main menu, Yes: the loading screen, then the title menu, whose Play loads the same game again.
            run.tap(743, 39);
            run.menuEntry(0, 2);
            run.menuEntry(0, 0);
            run.until(() -> GameEngine.gameState == 1);
            for (int i = 0; i < 40 && GameEngine.gameState != 4; i++) {
                run.tap(400, 300);
            }
            run.tap(400, 188);
            run.loaded();
            assertEquals(1, GameRun.call("getCurrentState"));
            assertEquals(1, GameEngine.getCurrentTree().data[4]);
            assertEquals(7, GameRun.call("getStatValue", 1));
        } finally {
            run.end();
        }
    }

    private static Bitmap shot(GameRun run) {
        Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        ((ViewGroup) run.controller.get().findViewById(android.R.id.content)).getChildAt(0).draw(new Canvas(shot));
        return shot;
    }
}
