/*
 * Reads a person's achievements from one answer. On success, the target's list is replaced by the
 * "url" of each entry's "achievement" object in the "data" array. An error answer leaves the list
 * as it was.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONArray;
import org.json.JSONException;

/** Takes the achievements of a person (their URLs) into its GraphTarget. */
final class AchievementsCallback implements Request.Callback
{
    private final GraphTarget target;

    AchievementsCallback(GraphTarget target)
    {
        this.target = target;
    }

    public void onCompleted(Response response)
    {
        if (response.getError() != null)
            return;

        try
        {
            JSONArray data = (JSONArray) response.getGraphObject().getProperty("data");
            // The list is cleared before reading, so a read that fails partway keeps only the
            // entries before the failure, not the earlier list.
            target.achievements.clear();
            for (int i = 0; i < data.length(); i++)
                target.achievements.add(data.getJSONObject(i).getJSONObject("achievement").getString("url"));
        }
        catch (JSONException e)
        {
            // the achievements read so far stay
        }
    }
}
