package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.tracking.Tracker;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import standin.StandInServer;
import standin.TrackingHandler;

/** The game's events go Tracker -> CircularSynchronizer -> EventSender -> the stand-in tracking server. */
@RunWith(GameTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingTest {
    /**
     * Slot 0 of this store is checked to tell whether a refused event is still held for sending.
     */
    private final CircularSynchronizer store = CircularSynchronizer.getInstance();

    /** The stand-in server goes with the test (a test of another sandbox may start its own). */
    @After
    public void stopTheStandIn() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // reply is static; null clears any refusal code an earlier test left in it.
        TrackingHandler.reply = null;
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Tracker.create(1, "PSHU", "anonymous:test", "device");
    }

    /** Runs the game's per-frame update until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded by 200 rounds of 50 ms, about 10 s; the final assertion fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Tracker.update();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject received(int type, String param, int value) {
        for (JSONObject event : TrackingHandler.received) {
            // This returns the first received event of that type whose data holds the given value
            // under param, or null if there is none.
            if (event.optInt("type") == type && event.optJSONObject("data").optInt(param) == value) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void batchedEventsMergeAndReachTheServer() throws Exception {
        // The three identical sends arrive as one event with count 3 and count_sb 1. The three INT
        // values of 44561 arrive with price 5 and spent 12.
        for (int i = 0; i < 3; i++) {
            Tracker.sendEvent(168904, new String[]{"0|0|100|200|300"});
        }
        Tracker.addEvent(44561, new String[]{"INT:5", "INT:7", "INT:12"});
        waitFor(() -> received(168904, "count", 3) != null && received(44561, "price", 5) != null);
        assertEquals(1, received(168904, "count", 3).getJSONObject("data").getInt("count_sb"));
        assertEquals(12, received(44561, "price", 5).getJSONObject("data").getInt("spent"));
    }

    @Test
    public void statusCodesRetryEraseOrStop() throws Exception {
        // Under reply 994 every try is refused; after four refusals the event must still be in
        // slot 0, held for a retry.
        TrackingHandler.reply = "994";
        int refused = TrackingHandler.refused;
        Tracker.addEvent(44561, new String[]{"INT:994", "INT:0", "INT:0"});
        waitFor(() -> TrackingHandler.refused >= refused + 4);
        assertTrue("kept for a retry", this.store.hasData(0));

        // Reply 996 empties the store and leaves exactly one file whose name starts with
        // Refused_996_ in the app's files directory.
        TrackingHandler.reply = "996";
        waitFor(() -> !this.store.hasData(0));
        String[] copies = GameWrapper.getContext().getFilesDir().list((dir, name) -> name.startsWith("Refused_996_"));
        assertEquals("erased, a copy kept on file", 1, copies.length);

        TrackingHandler.reply = "991";
        int before = TrackingHandler.refused;
        Tracker.addEvent(44561, new String[]{"INT:991", "INT:0", "INT:0"});
        // The first try of each round only loads the server config, so two refusals end a round.
        waitFor(() -> TrackingHandler.refused >= before + 2);
        // With the refusal code cleared, twenty more updates send nothing: the refused count stays
        // the same, and the 991 event never arrives though it stays in the store.
        TrackingHandler.reply = null;
        int stoppedAt = TrackingHandler.refused;
        for (int i = 0; i < 20; i++) {
            Tracker.update();
            Thread.sleep(50);
        }
        assertTrue("stopped, the events kept", this.store.hasData(0) && received(44561, "price", 991) == null);
        assertEquals(stoppedAt, TrackingHandler.refused);
    }
}
