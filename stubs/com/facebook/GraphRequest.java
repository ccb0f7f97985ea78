package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Facebook's GraphRequest. It answers, on the main thread, from an in-memory graph
 * of profiles and friends that a test or run fills with putProfile/addFriend (reset clears it and
 * the current token): "me" is the token's user, "/{id}/?fields=friends.limit(n)" that user's
 * friends. A request without a valid token or for an unknown user answers an error.
 */
public class GraphRequest {
    private static final Map<String, JSONObject> sProfiles = new HashMap<>();
    private static final Map<String, List<String>> sFriends = new HashMap<>();
    private static final Pattern FRIENDS = Pattern.compile("friends(\\.limit\\((\\d+)\\))?");

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mPath;
    private final GraphJSONObjectCallback mMeCallback;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String path, GraphJSONObjectCallback meCallback, Callback callback) {
        mAccessToken = accessToken;
        mPath = path;
        mMeCallback = meCallback;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback, null);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        // The lookup and the callback both run on the main looper in this stub; the Facebook SDK
        // runs the request on a background thread and posts only the callback to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (mMeCallback != null) {
                    mMeCallback.onCompleted(response.getJSONObject(), response);
                } else if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (mAccessToken == null || mAccessToken.isExpired()) {
            return new GraphResponse(null, "no valid access token");
        }
        String path = mPath.startsWith("/") ? mPath.substring(1) : mPath;
        String fields = mParameters.getString("fields", "");
        int query = path.indexOf('?');
        if (query >= 0) {
            fields = path.substring(query + 1).replaceFirst("^fields=", "");
            path = path.substring(0, query);
        }
        String id = path.replaceAll("/+$", "");
        if (id.equals("me")) id = mAccessToken.getUserId();
        JSONObject profile = sProfiles.get(id);
        if (profile == null) {
            return new GraphResponse(null, "unknown user " + id);
        }
        try {
            JSONObject answer = new JSONObject(profile.toString());
            Matcher friends = FRIENDS.matcher(fields);
            // Only the friends field is acted on: any other field asked for is ignored, and the
            // whole stored profile is returned, whereas the Graph API answers with just the fields
            // requested.
            if (friends.find()) {
                int limit = friends.group(2) == null ? Integer.MAX_VALUE : Integer.parseInt(friends.group(2));
                JSONArray data = new JSONArray();
                List<String> ids = sFriends.containsKey(id) ? sFriends.get(id) : new ArrayList<String>();
                // No paging cursors are added, and every stored friend is listed; the Graph API
                // pages the friends list and lists only friends who also use the app.
                for (int i = 0; i < ids.size() && i < limit; i++) {
                    JSONObject friend = sProfiles.get(ids.get(i));
                    data.put(new JSONObject().put("id", ids.get(i)).put("name", friend == null ? "" : friend.optString("name")));
                }
                answer.put("friends", new JSONObject().put("data", data));
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }

    /** Adds a user to the graph (id, name and picture.data.url). */
    public static void putProfile(String id, String name, String pictureUrl) {
        try {
            sProfiles.put(id, new JSONObject().put("id", id).put("name", name)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes two users of the graph friends of each other. */
    public static void addFriend(String id, String friendId) {
        if (!sFriends.containsKey(id)) sFriends.put(id, new ArrayList<String>());
        if (!sFriends.containsKey(friendId)) sFriends.put(friendId, new ArrayList<String>());
        sFriends.get(id).add(friendId);
        sFriends.get(friendId).add(id);
    }

    /** Empties the graph and forgets the current token. */
    public static void reset() {
        sProfiles.clear();
        sFriends.clear();
        AccessToken.setCurrentAccessToken(null);
    }
}
