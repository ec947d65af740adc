package com.solsatra.android.LATAM.GloftPSHU;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver {

    private boolean unlocked = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        GameUtils.log("********* SMSReceiver: onReceive() *********");

        if (GameUtils.getBooleanPref("PREFERENCES_GAME_UNLOCKED")) {
            GameUtils.log("********* SMSReceiver: Game was unlocked *********");
            try {
                if (Start.instance != null) {
                    Start.instance.unregisterReceiver(Start.smsReceiver);
                    Start.receiverRegistered = false;
                }
            } catch (Exception e) {
                GameUtils.log("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + e);
            }
            return;
        }


        try {
            Bundle bundle = intent.getExtras();
            Object messages[] = (Object[]) bundle.get("pdus");
            SmsMessage smsMsg[] = new SmsMessage[messages.length];
            String Unlock_Msg;
            for (int i = 0; i < smsMsg.length; i++) {
                smsMsg[i] = SmsMessage.createFromPdu((byte[]) messages[i]);

                //CharSequence to String
                Unlock_Msg = smsMsg[i].getMessageBody().toString();
                GameUtils.log("********* SMSReceiver: Unlock_Msg" + Unlock_Msg);

                //check if the message has the unlock text
                unlocked = GameUtils.isUnlockMessage(Unlock_Msg);

                if (unlocked) {
                    GameUtils.log(" ************************** SMSReceiver: Game now is unlocked ! ");
                    //store the flag
                    GameUtils.setPref("PREFERENCES_GAME_UNLOCKED", true);

                    //change the layout of the loader screen
                    Start.gameState.setLoaderLayout(R.layout.layout_unlocked_silent);

                    GameBootstrap.onGameUnlocked();
                }
            }
        } catch (Exception e) {
            GameUtils.log("********* SMSReceiver: Exception: " + e);
        }
    }
}
