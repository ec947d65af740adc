/*
 * Stand-in for the Facebook Android SDK's com.facebook.internal.CacheableRequestBatch: requests sent together
 * (RequestAsyncTask takes it as a collection of requests). Not Facebook's code.
 */
package com.facebook.internal;

import com.facebook.Request;

import java.util.ArrayList;
import java.util.Arrays;

public class CacheableRequestBatch extends ArrayList<Request> {
    public CacheableRequestBatch(Request... requests) {
        super(Arrays.asList(requests));
    }
}
