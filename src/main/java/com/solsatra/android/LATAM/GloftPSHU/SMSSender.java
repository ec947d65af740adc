/*
 * Activity that shows a sending screen and sends one text message. onCreate reads the server
 * number and text from intent extras and starts a thread running SmsSendRunnable. sendSMS2 sends
 * through SmsManager with a SMS_SENT pending intent that SmsSentReceiver listens for. Window focus
 * drives a CountDownTimer of m_iCountTime milliseconds that ticks every m_iCountInterval: losing
 * focus cancels it and regaining focus starts a new one.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.ScreenUtils;

public class SMSSender extends Activity
{

    Activity self;


    /**
     * Static so cancelCountdown works without an instance; it holds only the most recently started
     * timer.
     */
    private static CountDownTimer countdownTimer;
    private String serverNumber;
    private String smsText;

    /**
     * Countdown length and tick in milliseconds: 40000 with a 1000 tick gives up to 40 ticks.
     */
    int m_iCountTime = 40000;
    int m_iCountInterval = 1000;



    static void cancelCountdown()
    {
        if(countdownTimer != null)
            countdownTimer.cancel();
        return;
    }


    public final void sendSMS2()
    {
        Utils.log("SMSSender: ***** sendSMS()***** ");
        int flags = 0;
        // The broadcast carries the SMS_SENT action that the receiver registered below filters on.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), flags);
        // Setup receiver for notifying when the message has been sent
        BroadcastReceiver smsSentReceiver = new SmsSentReceiver(this);
        // Registered before sending, so a listener exists when the sent result is broadcast.
        this.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        // Send sms
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(serverNumber, null, smsText, pi, null);
        Utils.log("***** Sent! ***** ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        self = this;
       
        Resources activityRes = getResources();
        Drawable smsBackground  = null;
        // A background supplied by GameState replaces the default drawable.
        if(GameState.smsBackground == null)
        {
            smsBackground = activityRes.getDrawable(R.drawable.background_sms);
            getWindow().setBackgroundDrawable(smsBackground);
        }
        else
            getWindow().setBackgroundDrawable(GameState.smsBackground);



        setContentView(R.layout.layout_sms_sending);


        Intent parameter = self.getIntent();

        serverNumber = parameter.getStringExtra("SMS_SERVER_NUMBER");
        smsText = parameter.getStringExtra("SMS_TEXT");

        Utils.log("***** m_strSMSServerNumber: " + serverNumber);
        Utils.log("***** m_strSMSContent: " + smsText);

        // The runnable runs on its own thread, so onCreate returns without waiting for it.
        Thread thread = new Thread(new SmsSendRunnable(this));
        thread.start();


    }


    @Override
    public void onDestroy()
    {
        Utils.log("SMSSender: ***** onDestroy() ***** ");
        super.onDestroy();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Utils.log("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);
        // Returns false for KEYCODE_HOME (3), KEYCODE_BACK (4) or when there is no window, leaving
        // those to default handling; every other key is reported as handled.
        return getWindow() != null && keyCode != 3 && keyCode != 4;
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);



        Utils.log("SMSSender: ***** onWindowFocusChanged() ***** hasFocus: " + hasFocus);

        ScreenUtils.applyFullscreen(this);

        if (hasFocus)
        {
            // If less than one interval remains, for example 500 against 1000, the activity
            // finishes with result 2 instead of starting a timer.
            if(m_iCountTime > 0){

                if(m_iCountTime < m_iCountInterval){
                    self.setResult(2);
                    //Activity Close . . .
                    finish();
                }
                else
                {
                    countdownTimer = new SmsCountdownTimer(this, m_iCountTime, m_iCountInterval);
                    countdownTimer.start();
                }

            }
        }
        else
        {
            cancelCountdown();
        }
    }


}
