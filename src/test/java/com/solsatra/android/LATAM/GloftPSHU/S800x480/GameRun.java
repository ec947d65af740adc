package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.LATAM.GloftPSHU.StartGame;
import com.solsatra.android.wrapper.WrapperLauncher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.c;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game as the launcher starts it, played a frame (33 ms) at a time by the tests of its jobs. */
final class GameRun {
    ActivityController<c> controller;

    /** Starts the game and plays it into the hub: the first start's language (English), the greeting, the question. */
    static GameRun toHub() {
        GameRun run = new GameRun().start();
        run.until(() -> GameEngine.gameState == 12);
        run.tap(210, 100);
        run.until(() -> GameEngine.gameState == 5);
        run.greeted();
        return run;
    }

    /**
     * A new player's hub greets (OK), then asks about the hungry pet (No) when the game's clock (the device's time)
     * says so: the frames keep a device's pace until then.
     */
    void greeted() {
        until(() -> (int) get("msgBoxCount") > 0);
        tap(400, 350);
        for (int i = 0; i < 300 && (int) get("msgBoxCount") == 0; i++) {
            frames(1);
            java.util.concurrent.locks.LockSupport.parkNanos(33_000_000L);
        }
        tap(560, 350);
    }

    /** Taps through the loading screen ("tap to continue") into play. */
    void loaded() {
        loaded(5);
    }

    /** Taps through the loading screen into game state state. */
    void loaded(int state) {
        until(() -> GameEngine.gameState == 1);
        for (int i = 0; i < 40 && GameEngine.gameState != state; i++) {
            tap(400, 300);
        }
        assertEquals(state, GameEngine.gameState);
    }

    GameRun start() {
        StartGame launcher = Robolectric.buildActivity(StartGame.class).setup().get();
        controller = Robolectric.buildActivity(c.class, shadowOf(launcher).getNextStartedActivityForResult().intent).setup();
        return this;
    }

    /** The game is left (and saves), and started again as on the next start of the app. */
    GameRun restart() {
        end();
        return start();
    }

    /** Leaves the game, and what outlives it (the engine, the launcher's screen size) goes, as StartTest does. */
    void end() {
        controller.pause().stop().destroy();
        GloftPSHU.engine = GloftPSHU.game = GloftPSHU.gameEngine = null;
        WrapperLauncher.screenWidth = WrapperLauncher.screenHeight = 0;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        }
    }

    /** Plays frames until done (at most 600). */
    void until(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            frames(1);
        }
        assertEquals("crashed: " + get("errorMessage"), false, get("crashed"));
    }

    /** A tap at x, y of the 800x480 screen, then 10 frames. */
    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(10);
    }

    /** A drag from x1, y1 to x2, y2 in five moves, a frame after each touch. */
    void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(int action, int x, int y) {
        View view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        frames(1);
    }

    /** The in-game menu's entry at column col, row row (the HUD's Menu opens it). */
    void menuEntry(int col, int row) {
        tap(210 + 380 * col, 101 + 56 * row);
    }

    static Object get(String name) {
        return get(GameEngine.class, name);
    }

    /** The static field name of the game's class owner. */
    static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls GameEngine's static method name with the arguments (ints and booleans). */
    static Object call(String name, Object... args) {
        for (Method method : GameEngine.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(name);
    }
}
