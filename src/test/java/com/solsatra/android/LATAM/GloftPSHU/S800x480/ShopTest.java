package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 5: the shop with the in-game currency lists its items, shows one, and sells it when the coins cover it. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopTest {
    @Test
    public void theShopShowsAnItemAndSellsItForCoinsOnlyWhenTheBalanceCoversItsPrice() {
        GameRun run = GameRun.toHub();
        try {
            // The first two gifts (a ball, 30 coins, and a bone, 40) open as the first quest's reward opens them; the
            // shop opens on the houses, as the hub's empty plot and the games panel open it; its Gifts tab lists the
            // ten gifts.
            GameRun.call("unlockItem", 3, 0);
            GameRun.call("unlockItem", 3, 1);
            GameRun.call("refreshSlot", 44, true, false, 0);
            run.frames(10);
            run.tap(495, 108);
            assertEquals(10, GameRun.get("itemCount"));
            // The ball's card shows its details (slot 33, layer 62); OK closes them.
            run.tap(96, 200);
            assertTrue(layerActive(33));
            run.tap(400, 350);
            // With 100 coins the ball's Buy asks (Yes): 30 coins are paid and the ball waits to be placed.
            GameRun.call("setBalance", 0, 100);
            run.tap(96, 276);
            run.tap(240, 350);
            assertEquals(70, GameRun.call("getStatValue", 0));
            assertEquals(1, pending(3, 0));
            // Short of coins for the bone: nothing is paid or bought, and the 30 coins missing ask for the currency
            // shop (the IAP shop while its catalogue is online, else the currency exchange).
            GameRun.call("setBalance", 0, 10);
            run.tap(248, 276);
            assertEquals(10, GameRun.call("getStatValue", 0));
            assertEquals(0, pending(3, 1));
            assertEquals(30, GameRun.get("missingResourceAmount"));
        } finally {
            run.end();
        }
    }

    private static boolean layerActive(int slot) {
        return ((boolean[]) GameRun.get("layerActive"))[slot];
    }

    private static int pending(int kind, int item) {
        return ((short[][]) GameRun.get("elementPending"))[kind][item];
    }
}
