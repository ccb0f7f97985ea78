/*
 * Login only starts an activity for the ACTION_LOGIN Intent and reads the extras that activity
 * returns, while Facebook's LoginManager runs its own login flow; a token without EXTRA_EXPIRES_AT
 * never expires here.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook's LoginManager. The login screen is the Intent of ACTION_LOGIN, started
 * for REQUEST_CODE; the Intent it returns carries EXTRA_ACCESS_TOKEN and EXTRA_USER_ID (and
 * optionally EXTRA_EXPIRES_AT, millis) on success, EXTRA_ERROR on failure, neither when cancelled.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES_AT = "expires_at";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID),
                            data.getLongExtra(EXTRA_EXPIRES_AT, Long.MAX_VALUE));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
