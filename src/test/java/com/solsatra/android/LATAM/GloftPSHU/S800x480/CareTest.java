package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 4: a pet in its house is cared for in the care room of its need; the care meets the need (the next one is
 * timed), and pays the care's coins and points in the hub; the toy's care is job 6's four-button stage.
 */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CareTest {
    @Test
    public void aCareActionMeetsThePetsNeedAndPaysItsRewards() throws ReflectiveOperationException {
        GameRun run = GameRun.toHub();
        try {
            ChunkNode pet = petInItsPlace(run);
            int need = pet.data[8];
            int coins = (Integer) GameRun.call("getStatValue", 0);
            int points = (Integer) GameRun.call("getStatValue", 2);
            // The pet tapped: its card; its Care: the care room of its need (state 2); its free way: the care starts.
            Game.openCharacterMenu(pet.data[1], 0, 0, 0);
            run.frames(20);
            run.tap(355, 425);
            assertEquals(2, GameRun.call("getCurrentState"));
            assertTrue(active(28));
            run.tap(180, 358);
            assertFalse(active(28));
            assertTrue(active(29));
            // The care item touches the pet and is scrubbed over it (the actor's part); 3 s later the result shows.
            Field last = Actor.class.getDeclaredField("lastCreated");
            last.setAccessible(true);
            Game.onItemApplied((Actor) last.get(null));
            run.frames(30);
            Game.onScrubFinished();
            run.until(() -> active(27));
            assertTrue(pet.data[4] > 0);
            assertEquals((need + 1) % GameEngine.getCurrentTree().data[77], pet.data[8]);
            // The result's OK: back in the hub, the rewards fly out of the pet's place and are paid.
            run.tap(400, 422);
            run.frames(120);
            assertTrue((Integer) GameRun.call("getStatValue", 0) > coins);
            assertTrue((Integer) GameRun.call("getStatValue", 2) > points);
        } finally {
            run.end();
        }
    }

    /**
     * Job 6: the toy's four-button stage. A row whose lanes are pressed in its time, in the order its show lit them,
     * is passed; a row whose lanes are pressed only once its time has run out is missed: the stage pays the coins of
     * the rows passed alone.
     */
    @Test
    public void theToysStagePaysTheRowsPressedInTimeAlone() throws ReflectiveOperationException {
        GameRun run = GameRun.toHub();
        try {
            careRoom(run, 2, 180);
            // The toy dropped on the pet: each row's show, then the player's turn (step 3).
            Actor toy = ((Actor[]) GameRun.get(Actor.class, "listHeads"))[5];
            Game.onItemAttached(toy);
            int[][] rows = (int[][]) GameRun.get("stageLayout");
            for (int row = 0; row < rows.length; row++) {
                run.until(() -> (int) GameRun.get("lastState") == 3);
                if (row == 1) {
                    run.until(() -> (int) GameRun.get("lastState") != 3);
                }
                for (int entry = 0; entry < 4; entry++) {
                    run.tap(160 + 160 * rows[row][entry * 3 + 2], 360);
                }
            }
            run.until(() -> GameRun.get("actors") == null);
            assertEquals(2, toy.attrs[1]);
            assertEquals(2 * ((int[][]) GameRun.get("costTable"))[59][0], GameRun.get("percentValue"));
        } finally {
            run.end();
        }
    }

    /**
     * The sling (a pet's need 3): the pet takes the throw item and carries it to the sling; the item drawn back a
     * little falls short and lands nearer than one drawn back all the way, which flies over more of the coins in the
     * air; the coins it gathers are the care result's throw points.
     */
    @Test
    public void aShortThrowOfTheSlingLandsNearerAndGathersFewerCoinsThanAFullOne() throws ReflectiveOperationException {
        GameRun run = GameRun.toHub();
        try {
            // The sling's care room; its first paid way (two throws): the item lies left of the pet.
            careRoom(run, 3, 400);
            run.drag(250, 420, 400, 350);
            Actor item = ((Actor[]) GameRun.get("actors"))[0];
            // Each throw: the item in the sling (flag 4) is drawn back, a little, then as far as the band goes, and
            // let go; where it lands (flag 0x10) and the coins it has gathered.
            int[] landed = new int[4];
            for (int i = 0; i < 2; i++) {
                run.until(() -> (item.flags & 4) != 0);
                int x = item.posX - Game.getCameraX(), y = item.posY - Game.getCameraY();
                run.drag(x, y, i == 0 ? x - 50 : x - 240, i == 0 ? y + 15 : y + 70);
                run.until(() -> (item.flags & 0x10) != 0);
                landed[2 * i] = item.posX;
                landed[2 * i + 1] = item.attrs[0] + item.attrs[1];
                run.frames(1);
            }
            assertTrue(landed[0] + 600 < landed[2]);
            assertTrue(landed[1] < landed[3]);
            run.until(() -> active(27));
            assertEquals(item.attrs[0] * GameEngine.costTable[60][0] + item.attrs[1] * GameEngine.costTable[59][0],
                    GameRun.get("percentValue"));
        } finally {
            run.end();
        }
    }

    /**
     * A house goes up on the free plot (the shop's house) and the greetings are read; a pet moves into its first
     * place (the shop's pet), and its arrival is celebrated.
     */
    private static ChunkNode petInItsPlace(GameRun run) throws ReflectiveOperationException {
        GameRun.call("enterMode", 1, 1);
        run.frames(60);
        for (int y : new int[] {350, 350, 417, 417}) {
            run.tap(400, y);
        }
        set("selectedGroup", 0);
        set("selectedSlot", 0);
        set("chosenSlot", 1);
        GameRun.call("buildTypeFiveItem");
        run.frames(200);
        return ((ChunkNode) GameRun.call("findMenuItem", 0, 0, 0)).children[0];
    }

    /** A pet in its place with the need given; its card's Care opens the need's care room, whose way at x starts. */
    private static void careRoom(GameRun run, int need, int x) throws ReflectiveOperationException {
        ChunkNode pet = petInItsPlace(run);
        pet.data[8] = need;
        Game.openCharacterMenu(pet.data[1], 0, 0, 0);
        run.frames(20);
        run.tap(355, 425);
        run.tap(x, 358);
    }

    /** The layer at position pos is open. */
    private static boolean active(int pos) {
        return ((boolean[]) GameRun.get("layerActive"))[pos];
    }

    private static void set(String name, int value) throws ReflectiveOperationException {
        Field field = GameEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }
}
