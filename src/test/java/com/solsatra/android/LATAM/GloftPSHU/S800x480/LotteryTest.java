package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 6: the lottery's wheel, turned by dragging in its ring, is paid for and drops its prize in the lottery room. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LotteryTest {
    @Test
    public void theWheelTurnedByDragsIsPaidAndItsPrizeIsShownInTheLotteryRoom() {
        GameRun run = GameRun.toHub();
        try {
            // The games panel's Lucky (slot 43, layer 59); its first tier's Play opens the wheel (slot 41). The first
            // play brings a confirmation (slot 26, OK) and a friend's card (slot 34, OK), whose celebration takes the
            // touches for 5 s.
            GameRun.call("refreshSlot", 43, true, false, 0);
            run.frames(10);
            run.tap(180, 398);
            assertTrue(layerActive(41));
            for (int i = 0; i < 10 && (layerActive(26) || layerActive(34)); i++) {
                run.tap(400, layerActive(26) ? 350 : 418);
            }
            run.frames(170);
            int coins = (int) GameRun.call("getStatValue", 0);
            // Drags down the ring's right side turn the wheel until its gauge is full; the tier's 50 coins are
            // paid and the prize falls in the lottery room (slot 40), which a tap closes once it has landed.
            for (int i = 0; i < 5; i++) {
                drag(run, 520, 170, 520, 330);
            }
            assertTrue((boolean) GameRun.get("spinFinished"));
            run.frames(40);
            assertTrue(layerActive(40));
            assertEquals(coins - 50, GameRun.call("getStatValue", 0));
            assertTrue((int) GameRun.get("pendingItemId") >= 0);
            run.frames(200);
            run.tap(400, 200);
            assertFalse(layerActive(40));
        } finally {
            run.end();
        }
    }

    private static boolean layerActive(int slot) {
        return ((boolean[]) GameRun.get("layerActive"))[slot];
    }

    /** A finger pressed at x1, y1, moved to x2, y2 over five frames, and lifted. */
    private static void drag(GameRun run, int x1, int y1, int x2, int y2) {
        View view = ((ViewGroup) run.controller.get().findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            run.frames(1);
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5,
                    y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
        run.frames(1);
    }
}
