/*
 * Stand-in for the Facebook Android SDK's com.facebook.RequestAsyncTask: sends Graph requests and hands each answer
 * to its request's callback. With no network (StandInGraph answers in memory) it runs them at once: the callbacks
 * have run when execute returns. Not Facebook's code.
 */
package com.facebook;

import java.util.Arrays;
import java.util.Collection;

public class RequestAsyncTask {
    private final Collection<Request> requests;

    public RequestAsyncTask(Request... requests) {
        this(Arrays.asList(requests));
    }

    public RequestAsyncTask(Collection<Request> requests) {
        this.requests = requests;
    }

    public final RequestAsyncTask execute() {
        for (Request request : requests) {
            Response response = StandInGraph.answer(request);
            if (request.getCallback() != null) {
                request.getCallback().onCompleted(response);
            }
        }
        return this;
    }
}
