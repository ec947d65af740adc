package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Takes the app's scores: the user's goes to the current object, each friend's to friendsCache. */
final class AppScoresCallback implements Request.Callback
{
    public void onCompleted(Response response)
    {
        SocialNetwork_Facebook.scoresPending = false;
        readScores(response);
    }

    /** Gives each player of a scores answer ({"data":[{"user":{"id":...},"score":n}, ...]}) its score. */
    static void readScores(Response response)
    {
        if (response.getError() != null)
            return;

        try
        {
            JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject entry = data.getJSONObject(i);
                String id = entry.getJSONObject("user").getString("id");
                if (id.equals(SocialNetwork_Facebook.getCurrentObject().id))
                    SocialNetwork_Facebook.currentObject.score = entry.getInt("score");
                else
                    SocialNetwork_Facebook.friendsCache.setScore(id, entry.getInt("score"));
            }
        }
        catch (JSONException e)
        {
            // the scores read so far stay
        }
    }
}
