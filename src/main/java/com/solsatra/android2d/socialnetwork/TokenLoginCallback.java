package com.solsatra.android2d.socialnetwork;

import com.facebook.Session;
import com.facebook.SessionState;

/** The answer to reopening with the cached token: a token that fails is forgotten, so the next log-in asks anew. */
final class TokenLoginCallback implements Session.StatusCallback
{
    public void call(Session session, SessionState state, Exception exception)
    {
        if (state == SessionState.CLOSED_LOGIN_FAILED)
            session.closeAndClearTokenInformation();
    }
}
