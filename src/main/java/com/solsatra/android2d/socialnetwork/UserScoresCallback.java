package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/** Takes one player's scores, as AppScoresCallback does: each score goes to the player it names. */
final class UserScoresCallback implements Request.Callback
{
    /** index: the mode that fetchUserScores was asked for. */
    UserScoresCallback(int index)
    {
    }

    public void onCompleted(Response response)
    {
        AppScoresCallback.readScores(response);
    }
}
