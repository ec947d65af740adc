/*
 * Drives the IGP purchase path end to end. The IGP dialog shows the price, and choosing a game
 * starts the wrapper. The wrapper's buy screen starts SMSSender, which sends the SMS checked at
 * the end, and the purchase leaves this game locked.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.igp.IGPScreenshot;
import com.solsatra.android2d.igp.IgpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Locale;

import standin.StandInServer;

/** Job 11: the IGP screen, the wrapper's buy screen for the chosen game, and the SMS it sends. */
@RunWith(GameTestRunner.class)
public class IgpPurchaseTest {

    /** The stand-in server goes with the test (a test of another sandbox may start its own). */
    @After
    public void stopTheStandIn() {
        // Runs after each test, so the server the test started doesn't outlive it.
        StandInServer.stop();
    }

    @Test
    public void choosingAGameOpensTheWrapperWithItsPriceAndBuyingSendsTheProfilesSmsButUnlocksNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).get(), "");
        Locale.setDefault(Locale.US);
        // These statics are cleared here and on the next line, since other tests in the shared
        // sandbox may have set them.
        GameState.profileManager = null;
        javax.microedition.midlet.c.aim = null;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("72406");
        // The device id, which the SMS text asserted at the end carries after the two codes.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "35-device");
        // Without this grant, SMSSender has no permission to send.
        shadowOf(app).grantPermissions("android.permission.SEND_SMS");
        StandInServer.start();
        // Kept because the activities started during the flow are read from its shadow.
        ActivityController<Start> wrapper = Robolectric.buildActivity(Start.class).setup();
        new ProfileInitializer().run();
        IgpManager.setup(0, false, true);

        Robolectric.buildActivity(IGPScreenshot.class).setup();
        TextView condition = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wigp_tv_condition);
        assertEquals("One SMS of R$ 4,49, taxes included.", condition.getText().toString());
        // Tapping the condition text also opens the wrapper.
        condition.performClick();
        assertEquals(Start.class.getName(), shadowOf(wrapper.get()).getNextStartedActivity().getComponent().getClassName());
        ViewGroup igp = (ViewGroup) condition.getParent();
        // The game's button is the first child of the view holding the condition.
        Button game = (Button) igp.getChildAt(0);
        assertTrue(game.getText().toString().endsWith("Buy this game for R$ 4,49 by SMS?"));
        game.performClick();
        Intent toWrapper = shadowOf(wrapper.get()).getNextStartedActivity();
        assertEquals(Start.class.getName(), toWrapper.getComponent().getClassName());

        // A pause and resume brings the wrapper back as when it returns to the front. Its content
        // then holds the buy screen, with the text at child 1 and the button at child 2.
        wrapper.pause().resume();
        ViewGroup buyScreen = (ViewGroup) ((ViewGroup) wrapper.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("One SMS of R$ 4,49, taxes included.", ((TextView) buyScreen.getChildAt(1)).getText().toString());
        buyScreen.getChildAt(2).performClick();
        Intent toSender = shadowOf(wrapper.get()).getNextStartedActivity();
        // Created with the intent the wrapper started, as Android would start it.
        Robolectric.buildActivity(SMSSender.class, toSender).create();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Polls for up to 100 × 50 ms = 5 s, since the SMS may be sent after create returns.
        for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("49944", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("PSHU PSH2 35-device", sms.getLastSentTextMessageParams().getText());
        // Sending the SMS neither marks the IGP bought nor unlocks the game.
        assertFalse(SMS.isIgpBought());
        assertFalse(Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED"));
    }
}
