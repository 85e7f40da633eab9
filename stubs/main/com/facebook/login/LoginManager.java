/*
 * Unlike the Facebook SDK, neither log-in checks whether its permissions are read or publish ones.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook Login's LoginManager: a log-in starts the sign-in stand-in for a result,
 * asking for the given permissions.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 1001;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putStringArrayListExtra(SignInActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
