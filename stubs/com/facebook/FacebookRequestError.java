/* Stand-in for the Facebook Android SDK's com.facebook.FacebookRequestError: why a Graph request failed. Not Facebook's code. */
package com.facebook;

public final class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "(#" + errorCode + ") " + errorMessage;
    }
}
