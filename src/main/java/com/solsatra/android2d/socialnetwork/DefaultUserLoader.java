/*
 * Sends one GET request for the friends of the target, or of the signed-in user, in the
 * background. Its callback stores each friend of the answer's "data" array in friendsCache by id,
 * and passes any picture URL to addPhoto.
 */
package com.solsatra.android2d.socialnetwork;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the friends who play (needs user_friends) into friendsCache, and queues their pictures for the photo cache.
 */
final class DefaultUserLoader extends UserLoader<GraphUser>
{
    void load()
    {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,installed,picture.width(50).height(50)");
        // A null target asks for "me/friends"; any other target becomes its string form through
        // the concatenation, so a target "123" asks for "123/friends".
        Request request = new Request(Session.getActiveSession(), (target == null ? "me" : target) + "/friends",
                parameters, HttpMethod.GET, new Request.Callback()
                {
                    public void onCompleted(Response response)
                    {
                        // An error answer changes nothing in friendsCache or the photo queue.
                        if (response.getError() != null)
                            return;

                        try
                        {
                            JSONArray friends = (JSONArray) response.getGraphObject().getProperty("data");
                            for (int i = 0; i < friends.length(); i++)
                            {
                                GraphUser friend = GraphObject.Factory.create(friends.getJSONObject(i), GraphUser.class);
                                String id = SocialNetwork_Facebook.getUserId(friend);
                                // put replaces an earlier entry with the same id, so loading again
                                // refreshes friends rather than duplicating them.
                                SocialNetwork_Facebook.friendsCache.put(id, friend);

                                URL picture = SocialNetwork_Facebook.getPictureUrl(friend);
                                // A friend without a picture URL is still cached, but gets no
                                // photo.
                                if (picture != null)
                                    SocialNetwork_Facebook.addPhoto(id, picture);
                            }
                        }
                        catch (JSONException e)
                        {
                            // the friends after one that can't be read are left out
                        }
                    }
                });
        // load returns at once; friendsCache fills only when onCompleted runs.
        new RequestAsyncTask(request).execute();
    }
}
