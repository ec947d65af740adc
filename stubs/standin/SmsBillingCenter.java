/*
 * Stand-in for the SMS billing server behind the short code of the catalogue's SMS billing. It
 * reads the order of a purchase SMS ("<keyword> [<word>] <Base32 of the sealed order>") and
 * answers every order unpaid: "#E-2-<the order's token reversed>", the error reply the app's SMS
 * receiver checks. deliver() hands a reply to the app as an incoming SMS (SMS_RECEIVED).
 */
package standin;

import android.content.Context;
import android.content.Intent;
import com.solsatra.android2d.iap.utils.CryptoUtil;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class SmsBillingCenter {
    /** The billing server's short code and its copy of the order key (the keys file's "ksms"). */
    public static final String SHORT_CODE = "55512";
    private static final String ORDER_KEY = "sms-key-pshu-1";
    private static final String BASE32 = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    private SmsBillingCenter() {
    }

    /** The reply to an SMS sent to the short code, or null when it holds no order. */
    public static String answer(String to, String text) {
        if (!SHORT_CODE.equals(to)) {
            return null;
        }
        String[] words = text.trim().split(" ");
        StringBuilder bits = new StringBuilder();
        for (char c : words[words.length - 1].replace("=", "").toCharArray()) {
            String b = Integer.toBinaryString(BASE32.indexOf(c) & 31);
            bits.append("00000".substring(b.length())).append(b);
        }
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        for (int i = 0; i + 8 <= bits.length(); i += 8) {
            sealed.write(Integer.parseInt(bits.substring(i, i + 8), 2));
        }
        byte[] order = CryptoUtil.decrypt(sealed.toByteArray(), ORDER_KEY);
        if (order == null) {
            return null;
        }
        StringBuilder orderBits = new StringBuilder();
        for (byte b : order) {
            String s = Integer.toBinaryString(b & 255);
            orderBits.append("00000000".substring(s.length())).append(s);
        }
        // After the 8-bit header: fields of a 6-bit tag, an 8-bit length and 8 bits a character.
        for (int i = 8; i + 14 <= orderBits.length(); ) {
            String tag = orderBits.substring(i, i + 6);
            int length = Integer.parseInt(orderBits.substring(i + 6, i + 14), 2);
            StringBuilder value = new StringBuilder();
            for (int j = 0; j < length && i + 22 + 8 * j <= orderBits.length(); j++) {
                value.append((char) Integer.parseInt(orderBits.substring(i + 14 + 8 * j, i + 22 + 8 * j), 2));
            }
            if (tag.equals("000001")) {
                return "Payment not completed #E-2-" + value.reverse();
            }
            i += 14 + 8 * length;
        }
        return null;
    }

    /** Hands an SMS from the given number to the app, as the phone does with an incoming one. */
    public static void deliver(Context context, String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);              // no SMSC address
        pdu.write(0x04);           // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x81);           // national number
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);              // protocol id
        pdu.write(0x08);           // UCS-2 text
        byte[] time = {0x62, 0x10, 0x10, 0x21, 0, 0, 0};
        pdu.write(time, 0, time.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }
}
