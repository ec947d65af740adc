/*
 * Background task that asks GameWrapper to check the phone-state permission, then only logs
 * whether GameWrapper.hasPhonePermission is set; it changes no other state.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import com.solsatra.android.wrapper.GameWrapper;

final class PhonePermissionTask implements Runnable {
    PhonePermissionTask() {
    }

    public final void run() {
        String PHONE_PERMISSION = "android.permission.READ_PHONE_STATE";
        GameWrapper.checkPermission(PHONE_PERMISSION);
        if (GameWrapper.hasPhonePermission) {
            Utils.log("Have permission Phone");
            return;
        }
        Utils.log(" Dont Have permission Phone");
    }
}
