package com.solsatra.android.LATAM.GloftPSHU.PushNotification;

import android.os.Bundle;

/** A piece of push-notification work run once on its own thread with the extras it is given. */
abstract class BackgroundTask implements Runnable {
    private Bundle extras;

    protected abstract Integer doInBackground(Bundle extras);

    final void execute(Bundle extras) {
        this.extras = extras;
        new Thread(this).start();
    }

    public final void run() {
        doInBackground(this.extras);
    }
}
