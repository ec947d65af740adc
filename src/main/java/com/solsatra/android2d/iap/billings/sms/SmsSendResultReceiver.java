/*
 * Reacts to the status broadcast for the order SMS and then unregisters itself, so each send uses
 * a new instance. On success it marks the purchase pending, listens for the reply SMS and starts
 * the 30-second timeout. Any failure ends the purchase with result 3.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.IapEvents;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class SmsSendResultReceiver
  extends BroadcastReceiver
{
  SmsSendResultReceiver(SMSBilling billing) {}
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    switch (getResultCode())
    {
    // -1 is Activity.RESULT_OK. The reply receiver is registered unless
    // IapManager.receiverUnregistered is set.
    case -1: 
      IapManager.setPendingPurchase(true);
      IapManager.setResult(12);
      if (!IapManager.receiverUnregistered) {
        IapUtils.getContext().registerReceiver(SMSBilling.responseReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
      }
      SmsTimeoutTask.scheduleTimeout(30000L);
      PrefsStore.updateCounter();
      // State key 0 becomes "1" here, and every failure path resets it to "0".
      PrefsStore.putString(IapEvents.stateKeys[0], "1");
      PrefsStore.putString(IapEvents.stateKeys[1], IapManager.loadUserToken());
      PrefsStore.putString(IapEvents.stateKeys[2], String.valueOf(IapManager.getSelectedIndex()));
      PrefsStore.putString(IapEvents.stateKeys[6], IapManager.getSelectedKey());
      
      javax.microedition.midlet.c.ajk = 2;
      break;
    // 2 is SmsManager.RESULT_ERROR_RADIO_OFF and gives code -1. All other failures give -9.
    case 2: 
      IapManager.setPendingPurchase(false);
      IapManager.setResult(3);
      IapManager.setResultCode(-1);
      PrefsStore.putString(IapEvents.stateKeys[0], "0");
      javax.microedition.midlet.c.ajk = 2;
      break;
    default: 
      IapManager.setPendingPurchase(false);
      IapManager.setResult(3);
      IapManager.setResultCode(-9);
      PrefsStore.putString(IapEvents.stateKeys[0], "0");
      javax.microedition.midlet.c.ajk = 2;
    }
    IapUtils.getContext().unregisterReceiver(this);
  }
}
