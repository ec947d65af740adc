/*
 * Stand-in for the Facebook Android SDK's com.facebook.Session (3.x): a user's sign-in to the app, its access token and
 * granted permissions. Opening it, or asking for more permissions, starts the stand-in's dialog (LoginActivity) for a
 * result, which the app hands back through onActivityResult; a token cached from an earlier sign-in (kept in the
 * app's preferences until closeAndClearTokenInformation) opens it without the dialog. Not Facebook's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    /** The request code of the dialog. */
    static final int DIALOG_REQUEST_CODE = 64206;
    private static final String TOKEN_CACHE = "com.facebook.standin.session";
    private static final String SAVED_APP = "com.facebook.standin.app";
    private static final String SAVED_TOKEN = "com.facebook.standin.token";
    private static final String SAVED_PERMISSIONS = "com.facebook.standin.permissions";

    private static Session activeSession;

    private final Context context;
    private final String applicationId;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;
    /** While the dialog is up: TRUE when it opens the session, FALSE when it asks for more permissions. */
    private Boolean pendingOpen;

    private Session(Context context, String applicationId, String accessToken, List<String> permissions) {
        this.context = context;
        this.applicationId = applicationId;
        this.accessToken = accessToken;
        this.permissions.addAll(permissions);
        state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The session saveSession put in the bundle, with its token loaded; null when the bundle holds none. */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        // This stub ignores the tokenCache argument. The SDK instead uses it as the restored
        // session's token caching strategy. Here only the bundle's application id, token and
        // permissions are read.
        if (bundle == null || !bundle.containsKey(SAVED_APP)) {
            return null;
        }
        Session session = new Session(context, bundle.getString(SAVED_APP), bundle.getString(SAVED_TOKEN),
                bundle.getStringArrayList(SAVED_PERMISSIONS));
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putString(SAVED_APP, session.applicationId);
        bundle.putString(SAVED_TOKEN, session.accessToken);
        bundle.putStringArrayList(SAVED_PERMISSIONS, new ArrayList<String>(session.permissions));
    }

    public final synchronized SessionState getState() {
        return state;
    }

    public final synchronized boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final synchronized boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public final synchronized String getAccessToken() {
        return accessToken;
    }

    public final synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final synchronized void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final synchronized void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens with the cached token, or shows the dialog asking for the request's permissions. */
    public final void openForRead(OpenRequest request) {
        synchronized (this) {
            if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
                throw new UnsupportedOperationException("Session: an attempt was made to open a session that is "
                        + "already open, opening or closed.");
            }
            if (request.callback != null) {
                addCallback(request.callback);
            }
        }
        if (getState() == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.OPENING, null);
            showDialog(request.activity, request.permissions, true);
        }
    }

    public final void requestNewReadPermissions(NewPermissionsRequest request) {
        // This stub does not check the asked permissions. The SDK instead throws a
        // FacebookException when a read request names a publish permission.
        showDialog(request.activity, request.permissions, false);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        showDialog(request.activity, request.permissions, false);
    }

    private synchronized void showDialog(final Activity activity, List<String> asked, boolean opening) {
        if (!opening && !isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a "
                    + "session that is not currently open.");
        }
        if (!opening && pendingOpen != null) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a "
                    + "session that has a pending request.");
        }
        pendingOpen = opening;
        final Intent dialog = new Intent(activity, LoginActivity.class)
                .putStringArrayListExtra(LoginActivity.PERMISSIONS, new ArrayList<String>(asked));
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.startActivityForResult(dialog, DIALOG_REQUEST_CODE);
            }
        });
    }

    /** Takes the dialog's answer: the token and permissions granted, or the user's refusal. False for other results. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean opening;
        boolean granted = resultCode == Activity.RESULT_OK && data != null;
        synchronized (this) {
            if (requestCode != DIALOG_REQUEST_CODE || pendingOpen == null) {
                return false;
            }
            opening = pendingOpen;
            pendingOpen = null;
            if (granted) {
                accessToken = data.getStringExtra(LoginActivity.TOKEN);
                for (String permission : data.getStringArrayListExtra(LoginActivity.PERMISSIONS)) {
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
                tokenCache(context).edit().putString("token", accessToken)
                        .putString("permissions", TextUtils.join(",", permissions)).apply();
            }
        }
        if (granted) {
            setState(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        } else {
            setState(opening ? SessionState.CLOSED_LOGIN_FAILED : getState(),
                    new Exception(opening ? "Log in attempt aborted." : "User canceled the permission request."));
        }
        return true;
    }

    /** Closes the session and forgets its token, here and in the cache. */
    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            tokenCache(context).edit().clear().apply();
            accessToken = null;
            permissions.clear();
            pendingOpen = null;
        }
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState newState, Exception exception) {
        List<StatusCallback> notified;
        synchronized (this) {
            state = newState;
            notified = new ArrayList<StatusCallback>(callbacks);
        }
        // This stub calls the callbacks inline, on whatever thread changed the state. The SDK
        // instead posts the state change through a handler.
        for (StatusCallback callback : notified) {
            callback.call(this, newState, exception);
        }
    }

    private static SharedPreferences tokenCache(Context context) {
        return context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        /** A new session, with the token of the last sign-in loaded when the cache holds one. */
        public Session build() {
            SharedPreferences cache = tokenCache(context);
            String permissions = cache.getString("permissions", "");
            // This stub keeps a null application id as null. The SDK instead reads the id from the
            // app's manifest metadata and fails when none is found there.
            return new Session(context, applicationId, cache.getString("token", null),
                    permissions.isEmpty() ? new ArrayList<String>() : Arrays.asList(permissions.split(",")));
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }
}
