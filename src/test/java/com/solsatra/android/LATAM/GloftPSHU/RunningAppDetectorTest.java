package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.RunningAppsHandler;
import standin.StandInServer;

/**
 * The game's activity checks the running apps each time it resumes, with the list from the stand-in; only a running
 * process whose salted hash is listed brings the warning.
 */
@RunWith(GameTestRunner.class)
public class RunningAppDetectorTest {
    /** The activity runs no game here: only its running-app check is under test. */
    public static class NoGame extends MIDlet {
        @Override
        public void cH() {
        }
    }

    @After
    public void reloadTheAppPropertiesAndStopTheStandIn() {
        MIDlet.config = null;
        StandInServer.stop();
    }

    /** The detector as a new process has it: none yet (the one of an earlier test's activity has ended its scan). */
    private static void newProcess() throws Exception {
        Field started = RunningAppDetector.class.getDeclaredField("started");
        Field instance = RunningAppDetector.class.getDeclaredField("instance");
        started.setAccessible(true);
        instance.setAccessible(true);
        for (int i = 0; i < 100 && (Boolean) started.get(null); i++) {
            Thread.sleep(100);
        }
        instance.set(null, null);
        RunningAppDetector.detected = false;
    }

    @Test
    public void aListedAppRunningShowsTheWarningWhoseButtonEndsTheGame() throws Exception {
        StandInServer.start();
        newProcess();
        c.b(RuntimeEnvironment.getApplication(), "");
        MIDlet.config.setProperty("MIDlet-1", "Test, /icon.png, " + NoGame.class.getName());
        ActivityController<c> controller = Robolectric.buildActivity(c.class).setup();
        c game = controller.get();
        game.getSharedPreferences(game.getPackageName(), 0).edit().putString("save_game_language", "BR").commit();

        Thread.sleep(7000);
        assertFalse("no listed app runs", RunningAppDetector.detected);
        assertNull(shadowOf(game).getNextStartedActivity());

        // The player leaves the game, a listed app starts, and the player comes back.
        java.lang.Process listed = RunningAppsHandler.startListedApp();
        try {
            controller.pause().resume();
            for (int i = 0; i < 300 && shadowOf(game).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
            }
        } finally {
            listed.destroy();
        }
        Intent warning = shadowOf(game).getNextStartedActivity();
        assertEquals(game.getString(R.string.DECTECT_RUNNING_APP_WARNING_BR), warning.getStringExtra("warning_message"));

        ActivityMessage message = Robolectric.buildActivity(ActivityMessage.class, warning).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = shadowOf(message).getNextStartedActivity();
        assertTrue(message.isFinishing() && exit.getBooleanExtra("EXIT", false));
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Robolectric.buildActivity(ActivityClearTask.class, exit).setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        controller.pause().stop().destroy();
    }
}
