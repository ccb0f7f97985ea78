/*
 * Signs a user in with Facebook and reads their profile and friends through the Graph API.
 * Construction starts the whole flow. A still-valid cached token goes straight to a profile
 * request. Otherwise a login callback is registered and the login screen is opened, and the host
 * activity must pass its results to onActivityResult for that login to finish. Every outcome
 * reaches the caller's loginCallback as either a user map with a null message or a null map with a
 * message.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seldalia.play68appsdk.Lib.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager {
    private Activity mActivity;
    private CallbackManager mCallbackManager;
    /**
     * Set only from a cached valid token or from a successful login, and friends sends its request
     * with whatever is held here.
     */
    private AccessToken mAccessToken;
    private loginCallback mLoginCallback;


    FacebookLoginManager(Activity activity, loginCallback callback) {
        this.mActivity = activity;
        this.mLoginCallback = callback;
        init();
    }

    private void init() {
        //  检测是否已经登录过facebook
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            mAccessToken = accessToken;
            getLoginInfo(accessToken);
        } else {
            mCallbackManager = CallbackManager.Factory.create();
            // Registered before the login call so that the result delivered through
            // onActivityResult reaches the callback below.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    mAccessToken = loginResult.getAccessToken();
                    getLoginInfo(mAccessToken);
                }

                @Override
                public void onCancel() {
                    handleLoginResult(null, "User Cancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    handleLoginResult(null, exception.getLocalizedMessage());
                }
            });
            // The result of this login comes back through the host activity's activity result, not
            // as a return value.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));

        }
    }

    /**
     * Requests the signed-in user's own profile asynchronously and turns it into the SDK's user
     * map: id, name, photo (the URL under picture.data) and type set to the Facebook login
     * constant.
     */
    private void getLoginInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    String name = object.optString("name");
                    String id = object.optString("id");
                    JSONObject json = object.optJSONObject("picture");
                    String picUrl = json.optJSONObject("data").optString("url");
                    Map<String, String> user = new HashMap<>();
                    user.put("id", id);
                    user.put("name", name);
                    user.put("photo", picUrl);
                    user.put("type", Play68SdkManager.LOGIN_FB);
                    handleLoginResult(user, null);
                } else {
                    handleLoginResult(null, "Object null");
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields are returned; gender and email are requested but never copied into the
        // map.
        parameters.putString("fields", "id,name,gender,picture,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Results and failures both pass through here, and with no callback given they are dropped
     * silently.
     */
    private void handleLoginResult(Map<String, String> user, String msg) {
        if (mLoginCallback != null) mLoginCallback.onResult(user, msg);
    }

    public interface loginCallback {
        void onResult(Map<String, String> user, String msg);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a cached token no login screen was opened, so there is no result to hand on.
        if (mCallbackManager != null) mCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    public interface friendsCallback {
        void onCompleted(JSONArray jsonArray);
    }

    /**
     * Fetches up to 100 friends of the given id in one request and hands the caller a JSON array
     * of objects with id, name and photo.
     */
    public void friends(final String id, final friendsCallback callback) {

        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                mAccessToken,
                "/" + id + "/" + "?fields=friends.limit(100)",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A failed request has no object; it is read as an empty one.
                        JSONObject json = response.getJSONObject() != null ? response.getJSONObject() : new JSONObject();
                        JSONArray jsonArray = new JSONArray();

                        try {
                            // A missing friends or data key throws here and jumps to the catch, so
                            // an error response yields an empty array.
                            JSONArray friends_response = json.getJSONObject("friends").getJSONArray("data");


                            Util.log(friends_response.toString());

                            for (int i = 0; i < friends_response.length(); i++) {
                                JSONObject temp = new JSONObject();

                                JSONObject friend_json = friends_response.getJSONObject(i);

                                temp.put("id", friend_json.getString("id"));
                                temp.put("name", Util.safeString(friend_json.getString("name")));
                                // The photo is a Graph picture address built from the friend's id
                                // with the large size, so no extra request per friend is needed.
                                temp.put("photo", "https://graph.facebook.com/" + friend_json.getString("id") + "/picture?type=large");
                                jsonArray.put(temp);

                            }

                        } catch (JSONException e) {
                            Util.log("friends: " + e.getLocalizedMessage());
                            Util.log("friends response: " + response.toString());
                            e.printStackTrace();
                        }
                        // Reached after a JSONException as well. For example, if the third friend
                        // lacks a name, the caller still gets the first two.
                        callback.onCompleted(jsonArray);
                    }
                }

        );

        graphRequest.executeAsync();
    }
}
