package com.solsatra.android2d.socialnetwork;

import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;

/** The answer to an Open Graph action post (the new action's id, or why it was refused), logged. */
class OgActionPostCallback implements Request.Callback
{
    public void onCompleted(Response response)
    {
        Log.i("Facebook", "action: " + (response.getError() != null ? response.getError()
                : response.getGraphObject().getProperty("id")));
    }
}
