package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;

/** Follows the active session while the activity is started: a closed session has no user. */
final class SessionStatusCallback implements Session.StatusCallback
{
    public void call(Session session, SessionState state, Exception exception)
    {
        if (session.isClosed() && session == Session.getActiveSession())
            SocialNetwork_Facebook.currentObject = null;
    }
}
