package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.GameWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import standin.StandInServer;

/** The try-and-buy price profiles: where they come from, their texts, and the unlock reply. */
@RunWith(GameTestRunner.class)
public class SmsProfilesTest {

    /** The stand-in server goes with the test (a test of another sandbox may start its own). */
    @After
    public void stopTheStandIn() {
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        // The wrapper is launched with a bare activity, the default locale is fixed, and the
        // static profile fields are cleared, so each test's initProfile chooses anew instead of
        // reusing what an earlier test left.
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).get(), "");
        Locale.setDefault(Locale.US);
        GameState.profileManager = null;
        GameState.localTnCActive = false;
    }

    /**
     * The SIM operator code goes on the shadow TelephonyManager before initProfile, so the chosen
     * profile follows it; getItem then returns the profile that was chosen.
     */
    private static SMSProfile load(String simOperator) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(simOperator);
        GameState.initProfile();
        return GameState.getItem();
    }

    @Test
    public void theFeedChoosesTheProfileOfTheSimsCarrierAndIsCached() throws Exception {
        StandInServer.start();
        // With the feed served, 72406 maps to profile 104 priced R$ 4,49, and the cached feed
        // begins with that profile's id.
        SMSProfile profile = load("72406");
        assertEquals("104", profile.getProperty(0));
        assertEquals("R$ 4,49", GameState.getPrice());
        assertTrue(GameState.getCachedProfileFeed().startsWith("104;"));
    }

    @Test
    public void aFailedFeedFallsBackToTheCachedFeed() {
        // No server runs here, so the feed fails and the cached line is used: 72405 gets profile
        // 103, and the SMS number 49933 comes from the same line.
        GameState.cacheProfileFeed("103;Claro;s_isBrazil(724:05);72405;R$ 3,99;1;SMS;49933;PSHU;PSHU LIBERADO;;;;;[en]One SMS.||Buy||Later;;;");
        assertEquals("103", load("72405").getProperty(0));
        assertEquals("49933", GameState.getItem().getProperty(SMSProfile.SMS_NUMBER));
    }

    @Test
    public void withNeitherFeedNorCacheTheEmbeddedListsChooseByTheProfileMap() {
        // The same code 72405 with no cache gives 101, not 103, which shows the embedded lists
        // were used.
        assertEquals("101", load("72405").getProperty(0));
    }

    @Test
    public void priceAndTncTextsOfAProfileInTheWrapperLanguage() {
        load("72405");
        // The language code picks the text: br gives Portuguese, es Spanish, and en_US English,
        // whose T&C lines are joined by an HTML break.
        assertEquals("Comprar este jogo por R$ 4,99?", GameState.getPriceText("br"));
        assertEquals("Each purchase is charged R$ 4,99 by SMS, taxes included.<br/>Send STOP to cancel.", GameState.getTnCText("en_US"));
        assertEquals("Cada compra cuesta R$ 4,99 por SMS, impuestos incluidos.", GameState.getTnCText("es"));
    }

    @Test
    public void anSmsThatIsNotTheUnlockReplyLeavesTheGameLocked() {
        load("72405");
        // The message comes from a short number and carries the game code and this device id, yet
        // neither the unlock preference nor the IGP flag gets set.
        GameState.deviceId = "35-device";
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {deliverPdu("49911", "PSHU thanks for your order 35-device")});
        new SMSReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
        assertFalse(Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED"));
        assertFalse(SMS.isIgpBought());
    }

    /** An SMS-DELIVER PDU from a short number, with its text in UCS-2. */
    private static byte[] deliverPdu(String from, String text) {
        // The hex string is built piece by piece: the sender's length in digits with type byte 81,
        // the digits in swapped pairs, a fixed header segment, the body's byte length, then the
        // body. For example, 49911 has 5 digits, so it is written 0581, padded to 49911F, and
        // written as 9419F1.
        StringBuilder hex = new StringBuilder("0004");
        hex.append(String.format("%02X81", from.length()));
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("000852101100000000");
        // UTF-16BE gives two bytes per character here, so the 36-character text above becomes 72
        // bytes, written as length 48.
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        hex.append(String.format("%02X", body.length));
        for (byte b : body) {
            hex.append(String.format("%02X", b));
        }
        // Each pair of hex digits becomes one byte, so the array is half the string's length.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }
}
