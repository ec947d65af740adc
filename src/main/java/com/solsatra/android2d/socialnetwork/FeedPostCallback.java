package com.solsatra.android2d.socialnetwork;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;

/** The answer to a feed story post (the story's id, or why it was refused), logged. */
final class FeedPostCallback implements Request.Callback
{
    public void onCompleted(Response response)
    {
        Log.i("Facebook", "feed: " + (response.getError() != null ? response.getError()
                : response.getGraphObject().getProperty("id")));
    }
}
