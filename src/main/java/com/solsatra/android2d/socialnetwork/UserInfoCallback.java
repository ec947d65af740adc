package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.net.URL;

/**
 * Takes the /me answer: the signed-in user becomes the current object, and its picture is queued for the photo
 * cache. An answer for a session that is no longer the active one (logged out meanwhile) is dropped.
 */
final class UserInfoCallback implements Request.GraphUserCallback
{
    private final Session session;

    UserInfoCallback(Session session)
    {
        this.session = session;
    }

    public void onCompleted(GraphUser user, Response response)
    {
        if (user == null || session != Session.getActiveSession())
            return;

        GraphTarget target = new GraphTarget();
        target.id = SocialNetwork_Facebook.getUserId(user);
        target.name = SocialNetwork_Facebook.getUserName(user);
        target.firstName = SocialNetwork_Facebook.getFirstName(user);
        target.middleName = SocialNetwork_Facebook.getMiddleName(user);
        target.lastName = SocialNetwork_Facebook.getLastName(user);
        target.installed = SocialNetwork_Facebook.isInstalled(user);
        SocialNetwork_Facebook.currentObject = target;

        URL picture = SocialNetwork_Facebook.getPictureUrl(user);
        if (picture != null)
            SocialNetwork_Facebook.addPhoto(target.id, picture);
    }
}
