package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.SignInActivity;

import java.util.HashSet;

/**
 * Stand-in for Facebook Login's CallbackManager: takes the sign-in stand-in's answer, handed on by
 * the calling activity's onActivityResult, and makes its token the current one.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(SignInActivity.EXTRA_TOKEN),
                data.getStringExtra(SignInActivity.EXTRA_USER_ID),
                new HashSet<>(data.getStringArrayListExtra(SignInActivity.EXTRA_PERMISSIONS))));
        return true;
    }
}
