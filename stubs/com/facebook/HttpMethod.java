/* Stand-in for the Facebook Android SDK's com.facebook.HttpMethod: how a Graph request is sent. Not Facebook's code. */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
