package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: a pet in its house goes to the care room of its need, whose free way of care starts the care. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CareTest {
    @Test
    public void theCareRoomsFreeWayStartsTheCareOfThePetsNeed() throws ReflectiveOperationException {
        GameRun run = GameRun.toHub();
        try {
            // A house goes up on the free plot (the shop's house) and the greetings are read; a pet moves into its
            // first place (the shop's pet), and its arrival is celebrated.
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
            ChunkNode pet = ((ChunkNode) GameRun.call("findMenuItem", 0, 0, 0)).children[0];
            // The pet's card's Care: the care room of the pet's need (state 2), then its free way.
            GameEngine.enterShop(pet.data[1], pet.data[8]);
            run.frames(20);
            assertEquals(2, GameRun.call("getCurrentState"));
            assertTrue(active(28));
            run.tap(180, 358);
            assertFalse(active(28));
            assertTrue(active(29));
            assertEquals(129, pet.data[9] & 129);
        } finally {
            run.end();
        }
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
