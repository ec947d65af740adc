/*
 * Background task that marks SMS permission as requested and asks GameWrapper to request it for
 * the Start activity. It then reads hasSmsPermission once and calls
 * Start.instance.onSmsPermissionGranted only when that flag is already set.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import com.solsatra.android.wrapper.GameWrapper;

final class SmsPermissionTask implements Runnable {
    SmsPermissionTask() {
    }

    public final void run() {
        Start.smsPermissionRequested = true;
        String SMS_PERMISSION = "android.permission.SEND_SMS";
        GameWrapper.requestPermission(SMS_PERMISSION, Start.instance);
        if (GameWrapper.hasSmsPermission) {
            Utils.log("Have permission SMS");
            Start.instance.onSmsPermissionGranted();
            return;
        }
        Utils.log(" Dont Have permission SMS");
    }
}
