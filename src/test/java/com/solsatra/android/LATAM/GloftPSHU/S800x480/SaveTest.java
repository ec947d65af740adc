package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8: the progress is saved in the RecordStore and comes back on the next start; slots; reset. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SaveTest {
    @Test
    public void theProgressSavedWhenTheGameIsLeftComesBackOnTheNextStart() {
        GameRun run = GameRun.toHub();
        try {
            String start = progress();
            // Coins spent (an achievement, paid out in the next frames), cash and points, a pet's stage and
            // progress (PETSTATUS), two items bought (PETSTORAGE), one of them placed (PETINVENTORY).
            GameRun.call("applyStatChange", 0, -250, false);
            GameRun.call("applyStatChange", 1, 7, false);
            GameRun.call("applyStatChange", 2, 5, false);
            GameRun.call("savePetStage", 2, 3);
            GameRun.call("savePetProgress", 2, 9);
            GameRun.call("queueElement", 1, 2);
            GameRun.call("queueElement", 1, 2);
            GameRun.call("upgradeElement", 1, 2);
            run.frames(60);
            String saved = progress();
            assertNotEquals(start, saved);
            run.restart();
            run.until(() -> GameEngine.gameState == 5);
            run.frames(60);
            assertEquals(saved, progress());
        } finally {
            run.end();
        }
    }

    @Test
    public void eachSlotKeepsItsProgressAndAResetStartsTheSlotAnew() {
        GameRun run = GameRun.toHub();
        try {
            GameRun.call("applyStatChange", 1, 7, false);
            // Menu, Game, Save slot, Slot 2, Yes: a new player in slot 2, with its first quest only.
            openSlot(run, 1);
            run.greeted();
            assertEquals(1, ((ChunkNode) GameRun.get("primaryTree")).data[1]);
            assertEquals(0, GameRun.call("getStatValue", 1));
            assertEquals(1, GameRun.get("activeCount"));
            openSlot(run, 0);
            assertEquals(7, GameRun.call("getStatValue", 1));
            // Menu, Game, Reset game, and three times Yes: slot 1 starts anew, and so it is on the next start.
            run.tap(743, 39);
            run.menuEntry(1, 0);
            run.menuEntry(1, 0);
            for (int i = 0; i < 3; i++) {
                run.menuEntry(0, 0);
            }
            run.loaded();
            assertEquals(0, GameRun.call("getStatValue", 1));
            run.restart();
            run.until(() -> GameEngine.gameState == 5);
            assertEquals(0, ((ChunkNode) GameRun.get("primaryTree")).data[1]);
            assertEquals(0, GameRun.call("getStatValue", 1));
        } finally {
            run.end();
        }
    }

    private static void openSlot(GameRun run, int slot) {
        run.tap(743, 39);
        run.menuEntry(1, 0);
        run.menuEntry(0, 0);
        run.menuEntry(slot % 2, slot / 2);
        run.menuEntry(0, 0);
        run.loaded();
    }

    /** Coins, cash, points, the pets' rows, the placed count of item 2 of shop 1 and the stored items, as text. */
    private static String progress() {
        return GameRun.call("getStatValue", 0) + " " + GameRun.call("getStatValue", 1) + " "
                + GameRun.call("getStatValue", 2) + " " + Arrays.deepToString((Object[]) GameRun.get("itemTable")) + " "
                + ((short[][]) GameRun.get("counters"))[1][2] + " "
                + Arrays.deepToString((Object[]) GameRun.get("elementPending"));
    }
}
