package com.solsatra.android2d.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.a.a_2;

import com.facebook.LoginActivity;
import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Facebook (job 14) through the game's a_2 calls, with the game's activity and the stand-in SDK's sign-in dialog. */
@RunWith(GameTestRunner.class)
public class FacebookTest {
    /** The activity runs no game here: only its Facebook calls are under test. */
    public static class NoGame extends MIDlet {
        @Override
        public void cH() {
        }
    }

    private ActivityController<c> game;

    @Before
    public void bootTheGame() {
        c.b(RuntimeEnvironment.getApplication(), "");
        MIDlet.config.setProperty("MIDlet-1", "Test, /icon.png, " + NoGame.class.getName());
        game = Robolectric.buildActivity(c.class).setup();
        a_2.b("YOUR_APP_ID", "");
    }

    @After
    public void reloadTheAppProperties() {
        MIDlet.config = null;
    }

    /** Android's part in the dialog: the game pauses under it, the answer (the user's, or a refusal) comes back, the game resumes. */
    private Intent answerDialog(boolean accept) {
        ShadowActivity.IntentForResult asked = shadowOf(game.get()).getNextStartedActivityForResult();
        game.pause();
        Activity dialog = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        shadowOf(game.get()).receiveResult(asked.intent, accept ? shadowOf(dialog).getResultCode() : Activity.RESULT_CANCELED,
                accept ? shadowOf(dialog).getResultIntent() : null);
        game.resume();
        return asked.intent;
    }

    /** The menu's log-in, then FbDataLoader's load, which asks for the friends. */
    private void logIn() {
        a_2.f();
        answerDialog(true);
        a_2.h();
        answerDialog(true);
    }

    @Test
    public void logInThenMeFillsTheUserAndTheFriendsWhoPlay() {
        assertFalse(a_2.i());
        logIn();
        assertTrue(a_2.i());
        assertEquals("100001", a_2.j().getId());
        assertEquals("Alex Rivera", a_2.j().name);
        assertNotNull(SocialNetwork_Facebook.friendsCache.get("100002"));
        assertNull(SocialNetwork_Facebook.friendsCache.get("100004"));
    }

    @Test
    public void logOutClearsTheToken() {
        logIn();
        String token = a_2.getPassword();
        assertNotNull(token);
        a_2.b("YOUR_APP_ID", "");
        assertEquals(token, a_2.getPassword());
        a_2.g();
        assertFalse(a_2.i());
        assertNull(a_2.getPassword());
        assertEquals("", a_2.j().getId());
        a_2.b("YOUR_APP_ID", "");
        assertFalse(a_2.i());
    }
}
