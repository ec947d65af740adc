/*
 * Sends orderMessage on a worker thread and retries once if sending throws. The status receiver is
 * registered before sendTextMessage, so the sent broadcast that SmsSendResultReceiver handles is
 * not missed.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapEvents;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;

final class SendSmsThread
  extends Thread
{
  private SMSBilling billing;
  
  SendSmsThread(SMSBilling billing)
  {
    this.billing = billing;
  }
  
  @Override
  public final void run()
  {
    try
    {
      String destination = this.billing.getDestination();
      if (!SMSBilling.isValidAddress(destination))
      {
        IapManager.setResult(3);
        IapManager.setResultCode(-5);
        return;
      }
      PendingIntent sentIntent = PendingIntent.getBroadcast(IapUtils.getContext(), 0, new Intent(IapUtils.getConfigString(R.string.k_smsIntendName)), 0);
      IapUtils.getContext().registerReceiver(new SmsSendResultReceiver(this.billing), new IntentFilter(IapUtils.getConfigString(R.string.k_smsIntendName)));
      SmsManager.getDefault().sendTextMessage(destination, null, this.billing.orderMessage, sentIntent, null);
      javax.microedition.midlet.c.ajk = 1;
    }
    catch (Throwable error)
    {
      // The first failure (count 1) strips the decoded k_glorder value and its space from the
      // message and starts a new thread. The second failure (count 2) resets the count and ends
      // the purchase with code -1.
      SMSBilling.retryCount += 1;
      if (SMSBilling.retryCount < 2)
      {
        if (SMSBilling.retryCount == 1) {
          this.billing.orderMessage = this.billing.orderMessage.replace(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_glorder)) + " ", "");
        }
        this.billing.startSending();
        return;
      }
      SMSBilling.retryCount = 0;
      IapManager.setPendingPurchase(false);
      PrefsStore.putString(IapEvents.stateKeys[0], "0");
      IapManager.setResult(3);
      IapManager.setResultCode(-1);
    }
    // This line runs after a send or after the final failure, but not after the early returns.
    IapManager.setLogEnabled(false);
  }
}
