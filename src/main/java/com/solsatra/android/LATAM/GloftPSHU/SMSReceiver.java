/*
 * Handles incoming SMS broadcasts. Once the unlocked preference is stored, it unregisters
 * Start.smsReceiver and ignores the message. Otherwise it decodes each PDU, and when
 * Utils.isUnlockMessage accepts a body it stores the preference, switches the loader layout and
 * calls GameBootstrap.onGameUnlocked.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

    /**
     * Overwritten for each PDU, so it holds the result of the last message checked.
     */
    private boolean unlocked = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.log("********* SMSReceiver: onReceive() *********");

        if (Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED")) {
            Utils.log("********* SMSReceiver: Game was unlocked *********");
            try {
                // Unregistering goes through the Start instance; receiverRegistered is cleared to
                // match.
                if (Start.instance != null) {
                    Start.instance.unregisterReceiver(Start.smsReceiver);
                    Start.receiverRegistered = false;
                }
            } catch (Exception e) {
                Utils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + e);
            }
            return;
        }


        // A missing extras bundle or pdus entry raises an exception that is only logged, and
        // nothing is unlocked.
        try {
            Bundle bundle = intent.getExtras();
            Object messages[] = (Object[]) bundle.get("pdus");
            SmsMessage smsMsg[] = new SmsMessage[messages.length];
            String Unlock_Msg;
            for (int i = 0; i < smsMsg.length; i++) {
                smsMsg[i] = SmsMessage.createFromPdu((byte[]) messages[i]);

                //CharSequence to String
                Unlock_Msg = smsMsg[i].getMessageBody().toString();
                Utils.log("********* SMSReceiver: Unlock_Msg" + Unlock_Msg);

                //check if the message has the unlock text
                unlocked = Utils.isUnlockMessage(Unlock_Msg);

                // Each matching PDU repeats these steps; the preference is saved first, so later
                // broadcasts take the early return above.
                if (unlocked) {
                    Utils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
                    //store the flag
                    Utils.savePreference("PREFERENCES_GAME_UNLOCKED", true);

                    //change the layout of the loader screen
                    Start.gameState.setLoaderLayout(R.layout.layout_unlocked_silent);

                    GameBootstrap.onGameUnlocked();
                }
            }
        } catch (Exception e) {
            Utils.log("********* SMSReceiver: Exception: " + e);
        }
    }
}
