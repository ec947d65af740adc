/*
 * Runs ProfileManager, SessionManager and NetworkClient against StandInServer, which is started
 * before each test and stopped after it. Setup builds a GLLib subclass whose onRequestComplete
 * records each answer and passes it to ProfileManager.storeResult. It then drains any pending
 * result and the session, so each test starts signed out. Answers arrive while the test thread
 * sleeps, so tests poll with waitFor and read answers by request id. Server behavior is switched
 * through system properties that are cleared in finally.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;
import com.solsatra.android.wrapper.GameWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.b.o;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The online profile against the stand-in game server: NetworkClient's answers reach the game's
 * canvas, which hands them to ProfileManager as GameEngine.onRequestComplete does.
 */
@RunWith(GameTestRunner.class)
public class OnlineTest {
    /**
     * The list is filled while the test thread sleeps in waitFor, so from another thread; the
     * copy-on-write list lets the test stream over it while answers are added.
     */
    private static final List<Object[]> answers = new CopyOnWriteArrayList<>();

    static class Game extends GLLib {
        Game(MIDlet midlet) {
            super(midlet, o.b(midlet));
        }

        /**
         * Left empty, so no game frames run; the class exists for its request callback.
         */
        @Override
        public void runFrame() {
        }

        @Override
        public void onRequestComplete(int id, String content, String name, int code, String message, Exception e) {
            // Keeps id, body, status code and exception at indexes 0 to 3, which answer() and the
            // tests read; name and message are not kept.
            answers.add(new Object[] {id, content, code, e});
            ProfileManager.storeResult(id, content, name, code, e);
        }
    }

    /** The stand-in server goes with the test (a test of another sandbox may start its own). */
    @After
    public void stopTheStandIn() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        c.aim = Robolectric.buildActivity(c.class).get();
        GameWrapper.handleLaunch(c.aim, "");
        new Game(new MIDlet() {
            @Override
            public void cH() {
            }
        });
        // Any result left from startup is taken here, so later takeResult checks see only the
        // tests' own requests.
        waitFor(() -> !ProfileManager.busy);
        ProfileManager.takeResult();
        NetworkClient.clearSession();
        // The game is past its settings load (state 0), as when it goes online.
        GameEngine.gameState = 5;
        // Drops answers from setup, so answer() finds only this test's answers.
        answers.clear();
    }

    /** Waits up to 10 s for the condition, asking it once every 50 ms. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // At most 200 checks, with 50 ms sleeps after failing ones, for about 10 s. met keeps the
        // last check's value, so a condition true at once costs no sleep and one never true fails
        // the assert.
        for (int i = 0; i < 200 && !(met = condition.getAsBoolean()); i++) {
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /** The latest answer to the request id, once there is one. */
    private static Object[] answer(int id) throws InterruptedException {
        waitFor(() -> answers.stream().anyMatch(a -> (Integer) a[0] == id));
        // reduce((a, b) -> b) keeps the last match, which is the latest answer to that id.
        return answers.stream().filter(a -> (Integer) a[0] == id).reduce((a, b) -> b).get();
    }

    /** Signs in as the game's frames do, then logs the profile in. */
    private static ProfileManager signIn() throws InterruptedException {
        waitFor(() -> {
            // connect(true) is called on every poll, so the connection is retried every 50 ms
            // until it holds.
            NetworkClient.connect(true);
            return NetworkClient.isConnected();
        });
        ProfileManager profiles = ProfileManager.getInstance();
        assertTrue(profiles.setup("me", "1523"));
        waitFor(() -> ProfileManager.takeResult() == 0);
        return profiles;
    }

    @Test
    public void profileIsStoredOnTheServerAndLoadedBackOnANewSession() throws Exception {
        ProfileManager profiles = signIn();
        assertEquals(0, ProfileManager.getStatus());
        assertEquals(0, profiles.deleteProfile());
        JsonObject profile = new JsonObject();
        assertEquals(0, profiles.readProfile(profile));
        assertEquals("{\"total_playtime\":0}", profile.toString());

        // the template keeps known keys and "_" keys only
        assertEquals(0, profiles.updateProfile(new JsonObject("{\"level\":7,\"_note\":\"kept\",\"unknown\":1}"), null));

        NetworkClient.clearSession();
        // With the session cleared, a read is refused with -28 until signIn runs again.
        assertEquals(-28, ProfileManager.getInstance().readProfile(new JsonObject()));
        profiles = signIn();
        profile = new JsonObject();
        assertEquals(0, profiles.readProfile(profile));
        assertEquals(7, profile.getInt("level"));
        assertEquals("kept", profile.getString("_note"));
        assertFalse(profile.has("unknown"));
        assertTrue(SessionManager.getInstance().isReady());
    }

    @Test
    public void aBannedAccountIsRefusedAndGetsTheBanTextItsAccountNames() throws Exception {
        // Set before signIn, so the server bans this user name from the first access request.
        System.setProperty("standin.online.ban", "anonymous:" + OnlineAccount.getUserName());
        try {
            signIn();
            assertEquals(403, answer(RequestCodes.accessRequest)[2]);
            JsonObject account = new JsonObject();
            assertEquals(0, SessionManager.getInstance().fetchData(account));
            JsonObject message = account.getObject("banned_from").getObject("game").getObject("message");

            NetworkClient.prepare();
            NetworkClient.loadAsset(message.getString("asset_name"), "ban");
            // The ban list answer is stored under the same key, "ban", as the asset loaded above.
            NetworkClient.storeResponse((String) answer(RequestCodes.banListRequest)[1], "ban");
            JsonData texts = new JsonData();
            texts.parse((String) answer(RequestCodes.banTextRequest)[1]);
            // The entry for text_id is itself JSON text, so it is parsed a second time to reach
            // the per-language strings.
            texts.parse(texts.getString(message.getString("text_id")));
            assertEquals("This account may no longer play online.", texts.getString("en"));
        } finally {
            System.clearProperty("standin.online.ban");
        }
    }

    @Test
    public void theGiftOfTheServersSettingArrivesOnce() throws Exception {
        System.setProperty("standin.online.gift", "coin:50");
        try {
            signIn();
            assertEquals(200, answer(RequestCodes.accessRequest)[2]);
            waitFor(() -> {
                NetworkClient.connect(true);
                return answers.stream().anyMatch(a -> (Integer) a[0] == RequestCodes.REQUEST_GIFTS);
            });
            JsonObject[] messages = new JsonObject((String) answer(RequestCodes.REQUEST_GIFTS)[1]).getObjectArray("json");
            assertEquals("gift", messages[0].getString("type"));
            // The message body is a JSON string inside the message, so it is parsed again to reach
            // its gifts.
            JsonObject gift = new JsonObject(messages[0].getString("body")).getObjectArray("gifts")[0];
            assertEquals("coin", gift.getString("name"));
            assertEquals(50, gift.getInt("value"));

            // Cleared so the next wait needs a fresh gifts answer; the empty array there shows the
            // gift is sent only once.
            answers.clear();
            waitFor(() -> {
                NetworkClient.connect(true);
                return answers.stream().anyMatch(a -> (Integer) a[0] == RequestCodes.REQUEST_GIFTS);
            });
            assertEquals("[]", answer(RequestCodes.REQUEST_GIFTS)[1]);
        } finally {
            System.clearProperty("standin.online.gift");
        }
    }

    @Test
    public void withTheServerDownRequestsFailAndNothingWaits() throws Exception {
        StandInServer.stop();
        try {
            NetworkClient.connect();
            ProfileManager profiles = ProfileManager.getInstance();
            assertTrue(profiles.setup("me", "1523"));

            // The failed login still calls back, with the exception at index 3.
            assertNotNull(answer(RequestCodes.loginRequest)[3]);
            waitFor(() -> ProfileManager.takeResult() == 0);
            assertEquals(-1, ProfileManager.getStatus());
            assertFalse(NetworkClient.isConnected());
            assertFalse(profiles.isLoggedIn());
            assertFalse(SessionManager.getInstance().isReady());
        } finally {
            StandInServer.start();
        }
    }
}
