/*
 * Stand-in for Facebook's sign-in and permission dialog (the SDK's LoginActivity), which Session starts for a result
 * when it opens or asks for more permissions. With no Facebook to sign in to, the stand-in graph's user accepts at
 * once: the answer is RESULT_OK with a new access token and the permissions asked for, which Session.onActivityResult
 * grants. (A user who backs out answers RESULT_CANCELED.) Not Facebook's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class LoginActivity extends Activity {
    static final String PERMISSIONS = "com.facebook.standin.permissions";
    static final String TOKEN = "com.facebook.standin.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(TOKEN, "standin-" + UUID.randomUUID())
                .putStringArrayListExtra(PERMISSIONS, getIntent().getStringArrayListExtra(PERMISSIONS)));
        finish();
    }
}
