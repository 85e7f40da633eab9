package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.ArrayList;

/**
 * Stand-in for Facebook's sign-in screen: it signs in the one local account (the user whom the
 * Graph API stand-in knows as "me"), grants the asked permissions on top of those the current
 * token holds, and finishes with RESULT_OK.
 */
public class SignInActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    static final String LOCAL_USER_ID = "10000000001";
    static final String LOCAL_TOKEN = "local-token-" + LOCAL_USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = new ArrayList<>(getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            for (String permission : current.getPermissions()) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_TOKEN, LOCAL_TOKEN)
                .putExtra(EXTRA_USER_ID, LOCAL_USER_ID)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions));
        finish();
    }
}
