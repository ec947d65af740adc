package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.solsatra.android.wrapper.GameWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.RunningAppsHandler;
import standin.StandInServer;

/** The list comes from the stand-in; only a running process whose salted hash it lists brings the warning. */
@RunWith(GameTestRunner.class)
public class RunningAppDetectorTest {
    @Test
    public void aListedAppRunningShowsTheWarningWhoseButtonEndsTheGame() throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameWrapper.handleLaunch(game, null);
        game.getSharedPreferences(game.getPackageName(), 0).edit().putString("save_game_language", "BR").commit();

        RunningAppDetector.startDetection();
        Thread.sleep(7000);
        assertFalse("no listed app runs", RunningAppDetector.detected);
        assertNull(shadowOf(game).getNextStartedActivity());

        java.lang.Process listed = RunningAppsHandler.startListedApp();
        try {
            RunningAppDetector.startDetection();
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
    }
}
