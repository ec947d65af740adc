package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/** Takes one player's scores, as AppScoresCallback does: each score goes to the player it names. */
final class UserScoresCallback implements Request.Callback
{
    /** index: the player's place in a list that asked; fetchUserScores asks for none (-1). */
    UserScoresCallback(int index)
    {
    }

    public void onCompleted(Response response)
    {
        AppScoresCallback.readScores(response);
    }
}
