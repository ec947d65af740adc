/*
 * Stand-in for the Facebook Android SDK's com.facebook.SessionState (3.x Session API): the states of a stand-in
 * Session. Not Facebook's code.
 */
package com.facebook;

public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
