/*
 * Runs once, 30 seconds after scheduleTimeout. It unregisters the shared response receiver and
 * sets result 2 unless receiverWasUnregistered is set and an SMS is pending. stop cancels the
 * latest Timer.
 */
package com.solsatra.android2d.iap.billings.sms;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

final class SmsTimeoutTask
  extends TimerTask
{
  private static Timer timer;
  
  public static void scheduleTimeout(long delay)
  {
    timer = new Timer();
    Timer newTimer = timer;
    TimerTask task = new SmsTimeoutTask();
    newTimer.schedule(task, 30000L);
  }
  
  public static void stop()
  {
    // scheduleTimeout must run before stop, because timer stays null until then.
    timer.cancel();
    javax.microedition.midlet.c.ajk = 2;
  }
  
  @Override
  public final void run()
  {
    try
    {
      IapUtils.getContext().unregisterReceiver(SMSBilling.responseReceiver);
    }
    catch (Exception e) {}
    if ((!IapManager.receiverWasUnregistered) || (!PrefsStore.hasSmsPending())) {
      IapManager.setResult(2);
    }
    IapManager.getState();
  }
}
