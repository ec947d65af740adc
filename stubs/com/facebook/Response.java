/*
 * Stand-in for the Facebook Android SDK's com.facebook.Response: the answer to a Graph request, its object or its
 * error. Not Facebook's code.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final JSONObject body;
    private final FacebookRequestError error;

    Response(JSONObject body, FacebookRequestError error) {
        this.body = body;
        this.error = error;
    }

    /** The answer's object; null for an error. */
    public final GraphObject getGraphObject() {
        return body == null ? null : GraphObject.Factory.create(body, GraphObject.class);
    }

    public final FacebookRequestError getError() {
        return error;
    }
}
