package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import com.solsatra.android.wrapper.GameWrapper;
import java.io.File;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** The update check (job 13) against the stand-in update server. */
@RunWith(GameTestRunner.class)
public class UpdateTest {
    /**
     * The MIDlet version is appended to this prefix, so each version keeps its own saved status in
     * the AUTOUPDATE preferences.
     */
    private static final String STATUS_KEY = "PREFERENCE_UPATE_STATUS_";

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class; each test only changes what it answers.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // The answer properties are cleared so no later test class sees them.
        System.clearProperty("standin.update.latest");
        System.clearProperty("standin.update.minimum");
    }

    @Before
    public void setUp() {
        // The game's activity, not started: the update code needs it, not the game.
        c.aim = Robolectric.buildActivity(c.class).get();
        // c.aim is static: the update code reaches the activity through it, and each test gets a
        // fresh one.
        GameWrapper.handleLaunch(c.aim, "");
        // This static flag is reset because the mandatory-download test sets it to true.
        InputState.backKeyPressed = false;
    }

    private static void serve(String latest, String minimum) {
        System.setProperty("standin.update.latest", latest);
        System.setProperty("standin.update.minimum", minimum);
    }

    /**
     * run() is called on the test thread, so updateResult is ready when it returns.
     */
    private static int check() {
        new UpdateRequestTask(c.b(c.aim, "URL-UPDATE")).run();
        return UpdateManager.updateResult;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 500 rounds of 10 ms, about 5 s; the extra idle after it runs
        // whatever the last round posted before the assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void eachKindOfAnswerGivesItsStatusAndLink() {
        // Latest 1.2.1 equals the MIDlet version, giving 0 and an empty link. Latest 1.2.2 gives 1
        // and the file's link. Adding minimum 1.2.2 gives 2, a mandatory update.
        serve("1.2.1", "");
        assertEquals(0, check());
        assertEquals(0, UpdateManager.getStatus());
        assertEquals("", UpdateManager.getDownloadLink());

        serve("1.2.2", "");
        assertEquals(1, check());
        assertEquals(1, UpdateManager.getStatus());
        assertEquals("http://127.0.0.1:18080/update/file/GloftPSHU-1.2.2.apk", UpdateManager.getDownloadLink());

        serve("1.2.2", "1.2.2");
        assertEquals(2, check());
        assertEquals(2, UpdateManager.getStatus());
    }

    @Test
    public void aFailedRequestGivesMinusOneAndSavesNoUpdate() {
        // A URL the server has no update answer for gives -1, and the status stays 0 because
        // nothing is saved.
        new UpdateRequestTask("http://127.0.0.1:18080/update/file/none?&lvl=0&igpcode=0&ver=0&").run();
        assertEquals(-1, UpdateManager.updateResult);
        assertEquals(0, UpdateManager.getStatus());
    }

    @Test
    public void theStatusIsSavedPerMidletVersion() {
        serve("1.2.2", "1.2.2");
        check();
        // The status just saved as 2 sits under the 1.2.1 key, so read as 1.2.2 it is 0. The
        // finally block restores 1.2.1 for the other tests, and reading again gives 2.
        MIDlet.config.setProperty("MIDlet-Version", "1.2.2");
        try {
            assertEquals(0, UpdateManager.getStatus());
        } finally {
            MIDlet.config.setProperty("MIDlet-Version", "1.2.1");
        }
        assertEquals(2, UpdateManager.getStatus());
    }

    @Test
    public void checkUpdateIfDueAsksAtMostOnceIn20Seconds() throws Exception {
        // lastCheckTime is static; setting it to 0 makes the first call below due, whatever an
        // earlier test left in it.
        java.lang.reflect.Field last = UpdateManager.class.getDeclaredField("lastCheckTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        String key = STATUS_KEY + "1.2.1";
        GameWrapper.setPreference(key, 0, "AUTOUPDATE");
        serve("1.2.2", "");
        // This check runs off the test thread, so waitFor pumps the main looper until the saved
        // status turns to 1.
        UpdateManager.checkUpdateIfDue(c.b(c.aim, "URL-UPDATE"));
        waitFor(() -> GameWrapper.getIntPreference(key, 0, "AUTOUPDATE") == 1);
        // The server now answers mandatory, but a second call right after the first asks nothing:
        // after 500 ms the status is still 1.
        serve("1.2.2", "1.2.2");
        UpdateManager.checkUpdateIfDue(c.b(c.aim, "URL-UPDATE"));
        Thread.sleep(500);
        assertEquals(1, GameWrapper.getIntPreference(key, 0, "AUTOUPDATE"));
    }

    @Test
    public void anOptionalUpdateDownloadsWithProgressIntoTheDownloadFolder() throws Exception {
        serve("1.2.2", "");
        check();
        // The old file is deleted so the length checked below measures only this download.
        File file = new File(Environment.getExternalStorageDirectory() + UpdateConfig.downloadPath + "GloftPSHU-1.2.2.apk");
        file.delete();
        // With an empty argument the download uses the link the check saved, as the 1.2.2 file
        // name checked below shows.
        UpdateManager.checkUpdateAsync("");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadingDialog);
        DownloadingDialog dialog = (DownloadingDialog) ShadowDialog.getLatestDialog();
        // When the download ends the activity finishes. The bar shows 100, the dialog is closed,
        // the file holds 48 KiB (49152 bytes), and an ACTION_VIEW intent points at it.
        waitFor(() -> c.aim.isFinishing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.probar_downloading_dialog_progressbar)).getProgress());
        assertFalse(dialog.isShowing());
        assertEquals(48 * 1024, file.length());
        Intent install = shadowOf(c.aim).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void backOnAMandatoryDownloadAsksAndYesClosesTheGame() throws Exception {
        serve("1.2.2", "1.2.2");
        check();
        InputState state = new InputState(c.aim, true);
        // The game's window is covered (HOME), so the download holds after its first block.
        InputState.backKeyPressed = true;
        // openUpdate runs on its own thread so this thread can pump the looper and press Back
        // while the download is held.
        new Thread(() -> state.openUpdate(UpdateManager.getDownloadLink(), new UpdateDismissHandler(null))).start();
        waitFor(() -> state.dialog != null && state.dialog.isShowing());
        DownloadingDialog dialog = state.dialog;
        // Back asks for confirmation under the exit title, and the game keeps running until the
        // neutral button is pressed. Then the activity finishes, the dialog closes and the partial
        // file is removed.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.aim.getString(R.string.string_confirmation_exit), shadowOf(confirm).getTitle().toString());
        assertFalse(c.aim.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> c.aim.isFinishing());
        assertFalse(dialog.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory() + UpdateConfig.downloadPath + "GloftPSHU-1.2.2.apk").exists());
    }

    @Test
    public void aTextAnswerOfTheLinkIsShownAndOkGoesBackToAnOptionalGame() throws Exception {
        serve("1.2.2", "");
        check();
        // A link the server answers with text shows that text in an alert. Its neutral button goes
        // back to the game, which stays open because this update is optional, and
        // InputState.context is still set.
        UpdateManager.checkUpdateAsync("http://127.0.0.1:18080/update/file/GloftPSHU-1.0.0.apk");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This version is no longer available.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.aim.isFinishing());
        assertNotNull(InputState.context);
    }
}
