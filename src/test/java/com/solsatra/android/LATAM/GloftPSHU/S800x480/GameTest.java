/*
 * Runs the game's activity under Robolectric at 800x480 landscape, one sandbox per test through
 * NewProcessRunner. It checks that Game's pointer and camera accessors read the state set by
 * touches and by GameEngine.cameraX. It also checks that an actor from createActorDefaults is
 * found by type, draws at its position and goes away through layer updates. Touches are given in
 * 800x480 game coordinates.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import javax.microedition.b.Image;
import javax.microedition.midlet.c;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Game hands the actors GameEngine's view and input state; an actor made by the joined factory runs. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
    private ActivityController<c> activity;
    private c game;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(c.class).setup();
        game = activity.get();
        idle(10);
    }

    /** The game's activity goes away, so its Display stops showing the game. */
    @After
    public void stop() {
        activity.pause().stop().destroy();
    }

    private static void idle(int frames) {
        // One frame counts as 33 ms, so idle(1) advances the looper 33 ms and idle(10) advances it
        // 330 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * frames));
    }

    private void touch(int action, int x, int y) {
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // These factors scale the 800x480 game space to the view's pixels: on a 1600x960 view sx
        // and sy are 2, so x 300 is sent as 600.
        float sx = view.getWidth() / 800f, sy = view.getHeight() / 480f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * sx, y * sy, 0));
    }

    @Test
    public void pointerAndCameraAreTheEnginesState() {
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        idle(1);
        assertEquals(300, Game.getPointerX());
        assertEquals(200, Game.getPointerY());
        assertTrue(Game.isPointerPressed());
        touch(MotionEvent.ACTION_MOVE, 340, 230);
        idle(1);
        // Speed is the move from the last position: 340 - 300 = 40 and 230 - 200 = 30.
        assertEquals(40, Game.getPointerSpeedX());
        assertEquals(30, Game.getPointerSpeedY());
        assertTrue(Game.isPointerHeld());
        assertFalse(Game.isPointerPressed());
        touch(MotionEvent.ACTION_UP, 340, 230);
        idle(1);
        assertTrue(Game.isPointerReleased());
        assertFalse(Game.isPointerHeld());

        GameEngine.cameraX = 500;
        assertEquals(500, Game.getCameraX());
        // With the camera at 500, world x 900 is at screen x 900 - 500 = 400, inside the width,
        // while x 100 maps to -400 and is off screen.
        assertEquals(400, Game.toScreenX(900));
        assertTrue(Game.isOnScreen(900, 100));
        assertFalse(Game.isOnScreen(100, 100));
    }

    @Test
    public void anActorOfTheFactoryAnimatesDrawsAndEndsWithItsAnimation() {
        SpriteMap map = new SpriteMap();
        map.loadData(GLLib.getResourceData(16), 0);
        GameEngine.sprites[16] = map;
        Actor.enableLayer(4);
        Actor effect = Actor.createActorDefaults(400, 240, 10, 16, 0, true, 4, 0, 0, false, -1, -1, false, true, 1);
        assertSame(effect, Actor.findByType(2));
        Image image = Image.createImage(800, 480);
        GLLib.graphics = image.cU();
        Actor.paintLayer(4);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 400, 240, 1, 1);
        // Any color but opaque white at 400, 240 shows that paintLayer drew the actor there
        // through GLLib.graphics.
        assertNotEquals(0xFFFFFFFF, pixel[0]);
        GLLib.frameTime = 40;
        // The loop runs at most 100 updates of 40 ms frame time, so an animation that never ends
        // fails the assertNull below instead of looping forever.
        for (int i = 0; i < 100 && Actor.findByType(2) != null; i++) {
            Actor.updateLayer(4);
        }
        assertNull(Actor.findByType(2));
    }
}
