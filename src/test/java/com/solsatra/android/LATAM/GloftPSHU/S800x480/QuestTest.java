package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: a quest is done, its rewards paid, its boxes and the achievement it brings shown, the next quest started. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class QuestTest {
    @Test
    public void theFirstQuestPaysItsRewardsAndTheNextStarts() {
        GameRun run = GameRun.toHub();
        try {
            // A tap-to-continue box (type 10) closes with a tap anywhere; a box with an OK (type 1) after it waits
            // for its OK.
            GameRun.call("showMessage", 10, "Coming soon.", -1);
            run.frames(20);
            run.tap(600, 200);
            assertEquals(0, GameRun.get("msgBoxCount"));
            GameRun.call("showMessage", 1, "Locked.", -1);
            run.frames(20);
            run.tap(600, 200);
            assertEquals(1, GameRun.get("msgBoxCount"));
            run.tap(400, 350);
            assertEquals(0, GameRun.get("msgBoxCount"));

            // Quest 0 asks to open the games panel (Play): done, it pays 240 coins, 3 cash and 75 points, and quest 1
            // takes its place.
            assertEquals(0, ((int[]) GameRun.get("activeIds"))[0]);
            run.tap(737, 427);
            run.until(() -> ((int[]) GameRun.get("activeIds"))[0] == 1);
            assertEquals(1240, GameRun.call("getStatValue", 0));
            assertEquals(3, GameRun.call("getStatValue", 1));
            assertEquals(75, GameRun.call("getStatValue", 2));
            // Its boxes (quest done, its rewards, the levels reached, the new items, the next quest) each give way
            // to the next on OK; the achievement won meanwhile (screen 34) shows its friend.
            for (int i = 0; i < 12 && (int) GameRun.get("msgBoxCount") > 0; i++) {
                int type = ((int[][]) GameRun.get("cellStates"))[0][0];
                run.tap(400, type == 27 || type == 30 ? 418 : 350);
                run.frames(20);
            }
            assertEquals(0, GameRun.get("msgBoxCount"));
            assertTrue(((boolean[]) GameRun.get("layerActive"))[34]);
        } finally {
            run.end();
        }
    }
}
