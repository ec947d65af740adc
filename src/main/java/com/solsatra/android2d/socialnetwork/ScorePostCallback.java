package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/** A score was posted: the app's scores (the user's and the friends') are read again. */
class ScorePostCallback implements Request.Callback
{
    public void onCompleted(Response response)
    {
        if (response.getError() == null)
        {
            SocialNetwork_Facebook.scoresPending = true;
            SocialNetwork_Facebook.fetchAppScores();
        }
    }
}
