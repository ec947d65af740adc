package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.GameEngine;

/**
 * The answer to the user's log-in: loginAttempts counts the failed ones until a log-in succeeds; a log-in tells the
 * game (its native action 1: the menu's log-in becomes log-out).
 */
final class OpenSessionCallback implements Session.StatusCallback
{
    public void call(Session session, SessionState state, Exception exception)
    {
        if (session.isOpened())
        {
            SocialNetwork_Facebook.loginAttempts = 0;
            GameEngine.runNativeAction(1);
        }
        else if (state == SessionState.CLOSED_LOGIN_FAILED)
            SocialNetwork_Facebook.loginAttempts++;
    }
}
