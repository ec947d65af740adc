package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.LATAM.GloftPSHU.S800x480.GameEngine;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.GloftPSHU;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.NewProcessRunner;
import com.solsatra.android.wrapper.WrapperLauncher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.midlet.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** Job 1: the launcher starts the game, whose loop goes through the splash and loading to the hub and its menu. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
    private ActivityController<c> controller;
    private c game;

    @Test
    public void launcherStartsTheGameThroughTheSplashToTheHubAndItsMenu() throws Exception {
        StandInServer.start();
        try {
            play();
        } finally {
            StandInServer.stop();
            // What outlives the test goes: the game (its Display stops with the activity, the next MIDlet makes a new
            // engine) and the launcher's 800x480 (the next canvases take the screen's size).
            controller.pause().stop().destroy();
            GloftPSHU.engine = GloftPSHU.game = GloftPSHU.gameEngine = null;
            WrapperLauncher.screenWidth = WrapperLauncher.screenHeight = 0;
        }
    }

    private void play() throws Exception {
        StartGame launcher = Robolectric.buildActivity(StartGame.class).setup().get();
        controller = Robolectric.buildActivity(c.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup();
        game = controller.get();
        boolean splash = false;
        for (int i = 0; i < 400 && GameEngine.gameState != 12; i++) {
            frame();
            splash |= GameEngine.gameState == 2;
        }
        assertTrue(splash);
        // The first start asks for the language; English leads through the loading screen to the hub.
        assertEquals(12, GameEngine.gameState);
        tap(210, 100);
        for (int i = 0; i < 400 && GameEngine.gameState != 5; i++) {
            frame();
        }
        assertEquals(5, GameEngine.gameState);
        // The hub greets the new player (OK), asks about the hungry pet (No); its HUD's Menu opens the menu.
        tap(400, 350);
        tap(560, 350);
        assertFalse((Boolean) field("demoMode"));
        tap(743, 39);
        assertTrue((Boolean) field("demoMode"));
        assertFalse((Boolean) field("crashed"));
        // The game's view shows the menu: its picture is not blank (the background, the buttons and their texts).
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        assertTrue(Arrays.stream(pixels).distinct().count() >= 3);
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
    }

    private void tap(int x, int y) {
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            frame();
        }
        for (int i = 0; i < 10; i++) {
            frame();
        }
    }

    private static Object field(String name) throws ReflectiveOperationException {
        Field field = GameEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
