package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager;

/**
 * The host's phone network under Robolectric: it takes the SMS the app sent (Robolectric's
 * SmsManager records it), reports it sent, and delivers the SMS billing stand-in's reply.
 */
public final class PhoneNetwork {
    private PhoneNetwork() {
    }

    /** Takes the app's last sent SMS, waiting up to 10 s for one, and reports it sent; null if none came. */
    public static ShadowSmsManager.TextSmsParams send(Context context) throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 1000 && sms.getLastSentTextMessageParams() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        if (sent != null) {
            sms.clearLastSentTextMessageParams();
            context.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
                    Activity.RESULT_OK, null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent;
    }

    /** Sends the app's SMS on and delivers the billing stand-in's reply; returns the SMS, or null. */
    public static ShadowSmsManager.TextSmsParams relay(Context context) throws InterruptedException {
        ShadowSmsManager.TextSmsParams sent = send(context);
        String reply = sent == null ? null : SmsBillingCenter.answer(sent.getDestinationAddress(), sent.getText());
        if (reply != null) {
            SmsBillingCenter.deliver(context, sent.getDestinationAddress(), reply);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent;
    }
}
