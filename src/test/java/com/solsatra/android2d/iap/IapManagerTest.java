/*
 * Drives the in-app purchase flow end to end under Robolectric. The shop feed comes from
 * StandInServer, which the class starts once, and SMS billing goes through PhoneNetwork and
 * SmsBillingCenter. Each test begins from setUp's fresh activity, SEND_SMS grant and SIM. It then
 * calls IapManager entry points and confirms the purchase dialog by clicking its OK button. It
 * polls getState with waitFor, because the work ends on other threads and on the main looper.
 * Outcomes are read from IapManager's result code, processState and PrefsStore's total.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;
import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.carrier.CarrierConfig;
import com.solsatra.android2d.iap.carrier.ProfileManager;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.security.MessageDigest;

import javax.microedition.midlet.IapStarter;
import javax.microedition.midlet.c;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import standin.PhoneNetwork;
import standin.SmsBillingCenter;
import standin.StandInServer;

@RunWith(GameTestRunner.class)
public class IapManagerTest {
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. unreachableFeedMakesTheShopUnavailable stops it and starts
        // it again, so stopServer still finds it running.
        StandInServer.start();
        // The IAP start of the game's activities of earlier tests (IapStarter threads, waiting for the activity) runs
        // to its end first, so that none of them starts IAP again in the middle of these tests.
        c.busy = false;
        // Only threads alive at this snapshot are looked at. A thread is joined when any frame of
        // its stack belongs to IapStarter.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(IapStarter.class.getName())) {
                    thread.join();
                }
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        // Every test gets a new activity. handleLaunch, the SEND_SMS grant and the SIM all come
        // before initialize, so the IAP start already sees them.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameWrapper.handleLaunch(activity, "");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        setSim("334020");
        // SmsManager outlives the test: an SMS sent before (another test's) is not this purchase's.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        initialize();
        IapManager.reset();
        IapManager.releaseSession();
    }

    /** IAP's start, as the MIDlet activity runs it. */
    private void initialize() {
        new IapStarter().run();
    }

    /**
     * An empty code leaves the SIM without an operator, which withoutSimTheChosenCarrierIsKept
     * depends on.
     */
    private void setSim(String mccMnc) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(mccMnc);
    }

    /**
     * Polls up to 1000 times, idling the main looper and then sleeping 10 ms each round, so it
     * waits about 10 s at most. The looper has to be idled because under Robolectric posted work,
     * such as dialogs and broadcast receivers, runs only then. On timeout the assertEquals fails
     * and shows the state that was reached.
     */
    private static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 1000 && IapManager.getState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(state, IapManager.getState());
    }

    /** The shop asks for the feed (GameEngine's requestFeed). */
    private static void openShop() throws InterruptedException {
        IapManager.startNetworkTask();
        waitFor(10);
    }

    /** Chooses a pack and confirms it in the dialog; returns the dialog's confirmation text. */
    private static String buy(int index) {
        // The dialog is looked up right after startPurchase returns, so it must already be shown
        // by then. Its text is read before the OK click, which may dismiss it.
        IapManager.startPurchase(index, "Cash", 0L);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.iap_tv_confirm)).getText().toString();
        dialog.findViewById(R.id.iap_btn_ok).performClick();
        return text;
    }

    /** The code with which the billing server answers a paid purchase (test-only). */
    private static int paidCode(String token) throws Exception {
        // SHA-256 over the token with the fixed suffix appended, UTF-8 encoded.
        byte[] d = MessageDigest.getInstance("SHA-256").digest((token + "salt-pshu-1").getBytes("UTF-8"));
        // Reads the first four digest bytes as a big-endian int with the top bit cleared, so the
        // value is never negative and the remainder is 0 to 99999. For example, bytes 80 00 01 00
        // in hex give 0x00000100 = 256, which the %05d format sends as "00256".
        return ((d[0] & 0x7f) << 24 | (d[1] & 255) << 16 | (d[2] & 255) << 8 | d[3] & 255) % 100000;
    }

    @Test
    public void purchaseBySmsEndsUnpaid() throws Exception {
        openShop();
        assertEquals(3, IapManager.getItemCount("Cash"));
        assertEquals(4.99F, IapManager.getPriceFloat(1, "Cash"), 0.001F);
        assertEquals("Bag of cash", IapManager.getItemName(1, "Cash"));

        // Pack 0's dialog shows its price as $15.00 MXN for the SIM set in setUp. relay sends the
        // SMS on and delivers SmsBillingCenter's own answer, which leaves the purchase at state 3
        // with result -14.
        assertTrue(buy(0).contains("$15.00 MXN"));
        ShadowSmsManager.TextSmsParams sms = PhoneNetwork.relay(activity);
        assertEquals(SmsBillingCenter.SHORT_CODE, sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("PSHU GLO "));
        waitFor(3);
        assertEquals(-14, IapManager.getResultCode());

        // A code one above the paid one, wrapped at 100000 so that 99999 becomes 0, always differs
        // from it and must be refused. After that no money total is recorded.
        assertFalse(IapManager.checkIntToken((paidCode(IapManager.loadUserToken()) + 1) % 100000));
        assertEquals(3, IapManager.processState());
        assertNull(PrefsStore.getTotalMoney());
    }

    @Test
    public void paidReplyCreditsThePack() throws Exception {
        openShop();
        buy(1);
        // send only reports the SMS as sent and delivers no answer. The flow therefore waits in
        // state 12 until the test delivers the correct five-digit code itself.
        PhoneNetwork.send(activity);
        waitFor(12);
        SmsBillingCenter.deliver(activity, SmsBillingCenter.SHORT_CODE,
                String.format("Your code: %05d", paidCode(IapManager.loadUserToken())));
        waitFor(7);
        assertEquals(1, IapManager.getResolvedIndex());
        assertEquals(7, IapManager.processState());
        // The recorded total equals pack 1's price from the feed, 4.99.
        assertEquals(4.99F, Float.parseFloat(PrefsStore.getTotalMoney()), 0.001F);
    }

    @Test
    public void secondPurchaseWithinTheCoolDownIsRefused() throws Exception {
        openShop();
        buy(0);
        PhoneNetwork.relay(activity);
        waitFor(3);
        // processState is called to take the first purchase's outcome before buying again. The
        // second buy sends nothing and is expected to end with result 429 while a cool-down
        // remains.
        IapManager.processState();
        buy(0);
        waitFor(3);
        assertEquals(429, IapManager.getResultCode());
        assertTrue(IapManager.getCooldownRemaining() > 0L);
    }

    @Test
    public void smsPermissionDeniedFailsThePurchase() throws Exception {
        // Revokes the grant setUp made, so the SMS cannot be sent and the purchase is expected to
        // end with result -16.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        openShop();
        buy(2);
        waitFor(3);
        assertEquals(-16, IapManager.getResultCode());
    }

    @Test
    public void keptPurchaseWithoutOrderCodeIsRefused() throws Exception {
        openShop();
        // Fills the PrefsStore slots given by the second argument, then starts the flow with no
        // dialog. State and result are read right after it returns, without waitFor, so the
        // refusal with result -5 has to be decided synchronously.
        PrefsStore.setValue("sms_2d", 20);
        PrefsStore.setValue("0", 28);
        PrefsStore.setValue("PSHU", 30);
        PrefsStore.setValue(SmsBillingCenter.SHORT_CODE, 31);
        PrefsStore.setValue("", 32);
        PrefsStore.setValue("pshu", 46);
        IapManager.startPurchaseFlow();
        assertEquals(3, IapManager.getState());
        assertEquals(-5, IapManager.getResultCode());
    }

    @Test
    public void unreachableFeedMakesTheShopUnavailable() throws Exception {
        // With the server stopped, the feed request is expected to end in state 11 with result -3.
        // The finally block starts the server again for later tests and for stopServer.
        StandInServer.stop();
        try {
            IapManager.startNetworkTask();
            waitFor(11);
            assertEquals(-3, IapManager.getResultCode());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void carrierIsChosenFromTheSimsMccMnc() throws Exception {
        // Replaces setUp's SIM. The carrier profile is expected to follow this code once the shop
        // opens.
        setSim("21407");
        openShop();
        assertTrue(CarrierConfig.isActive());
        assertEquals("Movistar ES", ProfileManager.getPrimaryProfile().label);
    }

    @Test
    public void withoutSimTheChosenCarrierIsKept() throws Exception {
        // With no SIM operator, the network task stops at state 4 and the region has to be chosen
        // by hand through requestRegion's dialog.
        setSim("");
        IapManager.startNetworkTask();
        waitFor(4);
        IapManager.requestRegion();
        // The dialog appears asynchronously, so the test polls for about 10 s at most. This loop
        // sleeps before idling and asserts nothing; the isShowing check after it does.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Spinner country = (Spinner) dialog.findViewById(R.id.gdc_spin_autodetect_dialog_country);
        // Selects Mexico by its label. If the label appeared twice, the last match would stay
        // selected.
        for (int i = 0; i < country.getCount(); i++) {
            if (country.getItemAtPosition(i).equals("Mexico")) {
                country.setSelection(i);
            }
        }
        // Idling runs the country spinner's selection callback, which the assertion expects to
        // have filled the operator spinner with Telcel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telcel", ((Spinner) dialog.findViewById(R.id.gdc_spin_autodetect_dialog_operator)).getSelectedItem());
        dialog.findViewById(R.id.cs_btn_autodetect_country_ok).performClick();
        assertEquals(10, IapManager.getState());
        assertTrue(CarrierConfig.isSecondary());

        // Running the start again and reopening the shop, still with no SIM, must keep the carrier
        // chosen by hand, now as the primary profile.
        initialize();
        openShop();
        assertEquals("Telcel MX", ProfileManager.getPrimaryProfile().label);
    }
}
