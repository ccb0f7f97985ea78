/*
 * Runs Google Sign-In for the host activity and turns the signed-in account into the SDK's user
 * map. Construction builds the sign-in options, requesting an ID token only when a web client id
 * was given, and immediately launches the sign-in screen under REQUEST_CODE. The activity must
 * then pass its result to handleActivityResult, which builds the map and keeps the ID token.
 * getLastAccount does the same from the cached account without showing any screen.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.play68appsdk.Lib.Util;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayLoginManager {
    private String webClientId;
    private Activity mActivity;
    /**
     * Holds the status code of the most recent failed sign-in and stays 0 until one fails.
     */
    int RESULT_CODE = 0;


    GooglePlayLoginManager(Activity activity, String id) {
        this.mActivity = activity;
        this.webClientId = id;
        init();
    }

    private void init() {

        GoogleSignInOptions gso;
        // Without a web client id no ID token is requested, so getIdToken will return an empty
        // string.
        if (webClientId == null) {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

        } else {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(webClientId)
                    .requestEmail()
                    .build();
        }
        // A failure to create the client or start the intent is only printed, so no result ever
        // arrives.
        try {
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(mActivity, gso);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String idToken;

    String getIdToken() {
        // Gives an empty string rather than null when no token was received or none was requested.
        return idToken == null ? "" : idToken;
    }

    static int REQUEST_CODE = 100;

    /**
     * Returns null for other request codes, for failures and for an account without an id. It
     * returns an empty map when the task gives no account, and a filled map otherwise.
     */
    Map<String, String> handleActivityResult(
            int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Map<String, String> user = new HashMap<>();
                if (account != null) {
                    String id = account.getId();
                    if (id == null) return null;
                    String name = account.getDisplayName();
                    // A missing display name falls back to the id and a missing photo to an empty
                    // string, so id, name and photo are never null.
                    if (name == null) name = id;
                    String photo = "";
                    if (account.getPhotoUrl() != null) {
                        photo = account.getPhotoUrl().toString();
                    }
                    user.put("id", id);
                    user.put("name", name);
                    user.put("photo", photo);
                    user.put("type", Play68SdkManager.LOGIN_GP);
                    this.idToken = account.getIdToken();
                }

                return user;
            } catch (ApiException e) {
                Util.log("handleActivityResult:" + e.getStatusCode() + "\n" + e.getMessage());
                RESULT_CODE = e.getStatusCode();
                // The code treats 12501 as the user cancelling and 12500 as needing Google Play,
                // going by the string resources shown. Other codes toast the raw code and message.
                if (e.getStatusCode() == 12501) {
                    Util.toast(mActivity, mActivity.getString(R.string.user_cancel_login));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.user_cancel_login));
                } else if (e.getStatusCode() == 12500) {
                    Util.toast(mActivity, mActivity.getString(R.string.please_install_google_play));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.please_install_google_play));
                } else {
                    Util.toast(mActivity, e.getStatusCode() + ":" + e.getLocalizedMessage());
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
            }
        }
        return null;
    }

    /**
     * Reads the account signed in earlier without any UI. It returns null when there is none or
     * when that account has no id.
     */
    public Map<String, String> getLastAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        Map<String, String> user = null;
        if (account != null) {
            user = new HashMap<>();

            String id = account.getId();
            if (id == null) return null;
            String name = account.getDisplayName();
            if (name == null) name = id;
            String photo = "";
            if (account.getPhotoUrl() != null) photo = account.getPhotoUrl().toString();
            user.put("id", id);
            user.put("name", name);
            user.put("photo", photo);
            this.idToken = account.getIdToken();
            user.put("type", Play68SdkManager.LOGIN_GP);
        }
        return user;
    }

    private void quit() {
        this.mActivity.finish();
    }

}
