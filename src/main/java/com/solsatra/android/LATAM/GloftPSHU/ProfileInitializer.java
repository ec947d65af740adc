/*
 * Background profile loader: marks the load as started and in progress, waits 200 ms, runs
 * GameState.initProfile, clears the in-progress flag and then notifies GameState.
 */
package com.solsatra.android.LATAM.GloftPSHU;

final class ProfileInitializer implements Runnable {
    ProfileInitializer() {
    }

    public final void run() {
        GameState.profileInitStarted = true;
        GameState.isInitingProfile = true;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        GameState.initProfile();
        GameState.isInitingProfile = false;
        GameState.onProfileInitFinished();
    }
}
