package com.solsatra.android2d.socialnetwork;

/** postToUiThread's task: the log-in, whose dialog is started from the UI thread. */
final class UiThreadTask implements Runnable
{
    public void run()
    {
        SocialNetwork_Facebook.openSession();
    }
}
