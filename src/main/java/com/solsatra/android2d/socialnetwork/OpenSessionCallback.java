package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;

/** The answer to the user's log-in: loginAttempts counts the failed ones until a log-in succeeds. */
final class OpenSessionCallback implements Session.StatusCallback
{
    public void call(Session session, SessionState state, Exception exception)
    {
        if (session.isOpened())
            SocialNetwork_Facebook.loginAttempts = 0;
        else if (state == SessionState.CLOSED_LOGIN_FAILED)
            SocialNetwork_Facebook.loginAttempts++;
    }
}
