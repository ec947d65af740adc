/*
 * Watches incoming SMS while an order is pending: each message is checked for a confirmation code
 * and then for an error code. A confirmation stores the purchase in PrefsStore. A listed error
 * ends the purchase as failed. Both outcomes stop SmsTimeoutTask and unregister this receiver.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.iap.IapEvents;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;

public final class SMSBilling$SMSResponseReceiver
  extends BroadcastReceiver
{
  SMSBilling$SMSResponseReceiver(SMSBilling billing) {}
  
  /**
   * Example: for "#E-7-DCBA" the first and last '-' are at 2 and 4, so codeText is "-7", and
   * "DCBA" reversed gives "ABCD". If that equals the stored user token, ignoring case, -7 is
   * returned. A missing block, a single '-' or any exception leaves 0.
   */
  private static int parseResultCode(String message)
  {
    int result = 0;
    int start = message.lastIndexOf("#E-");
    if (message.length() >= start + 9) {
      try
      {
        message = message.substring(start, start + 9);
        
        start = message.indexOf("-");
        int last = message.lastIndexOf("-");
        if (start < last)
        {
          String codeText = message.substring(start, start + 2);
          
          // The four characters after the last '-' hold the user token reversed.
          String token = message.substring(last + 1, last + 5);
          token = "" + token.charAt(3) + token.charAt(2) + token.charAt(1) + token.charAt(0);
          
          String userToken = IapManager.loadUserToken();
          if (token.equalsIgnoreCase(userToken)) {
            result = Integer.parseInt(codeText);
          }
        }
      }
      catch (Exception e) {}
    }
    return result;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    try
    {
      if (IapUtils.getContext() == null) {
        IapUtils.setContext(context);
      }
      IapManager.getState();
      // Messages are ignored unless a purchase is pending and the SMS-pending flag is not set.
      if ((!PrefsStore.hasPendingPurchase()) || (PrefsStore.hasSmsPending())) {
        return;
      }
      if (IapManager.getState() != 12) {
        return;
      }
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        // Each PDU is decoded and checked by itself, so the parts of a multipart message are not
        // joined.
        Object[] pdus = (Object[])extras.get("pdus");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < messages.length; i++)
        {
          messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
          String body = messages[i].getMessageBody();
          String code = SMSBilling.parseCode(body);
          // checkUserToken must accept the code from parseCode, which is "-1" when no
          // five-character number was found.
          if ((!code.equals("")) && (IapManager.checkUserToken(code)))
          {
            PrefsStore.putString(IapEvents.stateKeys[5], "1");
            PrefsStore.setValue(IapUtils.parseMessage(body), 39);
            SmsTimeoutTask.stop();
            try
            {
              // Errors from a receiver that is already unregistered are ignored.
              IapUtils.getContext().unregisterReceiver(this);
            }
            catch (Exception ignored) {}
            return;
          }
          int errorCode = parseResultCode(body);
          if (errorCode != 0)
          {
            boolean knownError = false;
            // Nonzero codes that are not in IapEvents.errorCodes are skipped, and the next PDU is
            // checked.
            for (int m = 0; m < IapEvents.errorCodes.length; m++) {
              if (IapEvents.errorCodes[m] == errorCode)
              {
                knownError = true;
                break;
              }
            }
            if (knownError)
            {
              IapManager.setPendingPurchase(false);
              IapManager.setResult(3);
              IapManager.setResultCode(-14);
              PrefsStore.putString(IapEvents.stateKeys[0], "0");
              SmsTimeoutTask.stop();
              try
              {
                IapUtils.getContext().unregisterReceiver(this);
              }
              catch (Exception ignored) {}
            }
          }
        }
      }
    }
    catch (Exception e) {}
  }
}
