/*
 * Stand-in for the Facebook Android SDK's com.facebook.Request (3.x): a Graph API request (path, parameters, method)
 * with the callback that takes its answer. StandInGraph answers it; there is no network. Not Facebook's code.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** The signed-in user (path "me"); the callback gets the user, or null and the error. */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                GraphObject user = response.getGraphObject();
                callback.onCompleted(user == null ? null : (GraphUser) user, response);
            }
        });
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The Graph API version the stand-in answers as. */
    public final String getVersion() {
        return "v2.2";
    }

    final Session getSession() {
        return session;
    }

    final String getGraphPath() {
        return graphPath;
    }

    final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    final Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
