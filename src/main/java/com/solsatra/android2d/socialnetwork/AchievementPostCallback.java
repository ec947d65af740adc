package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

/** An achievement was posted: the user's achievements are read again. */
class AchievementPostCallback implements Request.Callback
{
    public void onCompleted(Response response)
    {
        if (response.getError() == null)
            SocialNetwork_Facebook.fetchAchievements(SocialNetwork_Facebook.getCurrentObject());
    }
}
