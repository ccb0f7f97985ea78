/*
 * Both user calls build an ordered field map and go through the private post, which only adapts
 * Play68Request's HttpResponse to SaveDataResponse. The message is therefore the raw response
 * body, null when success is false, and it arrives on the request's worker thread.
 */
package com.seldalia.play68appsdk.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User calls to the game's backend, through Play68Request's shared helper.
 */
public class SaveData {

    public interface SaveDataResponse {
        void onResponse(Boolean success, String message);
    }

    /**
     * Joins a login (type and id) to the backend's user. Body {"code":0,"data":{"open_id","name",
     * "avatar"}} or {"code":n,"data":{"msg"}}.
     */
    public static void unionUser(String id, String name, String photo, String pkg, String deviceId,
                                 String loginType, final SaveDataResponse cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", id);
        params.put("name", name);
        params.put("photo", photo);
        params.put("pkg", pkg);
        params.put("device_id", deviceId);
        params.put("login_type", loginType);
        post("user/union", params, cb);
    }

    /** Saves the user's push token. */
    public static void saveToken(String token, String uid, String name, String pkg, final SaveDataResponse cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("name", name);
        params.put("pkg", pkg);
        post("user/token", params, cb);
    }

    private static void post(String path, Map<String, String> params, final SaveDataResponse cb) {
        Play68Request.post(path, params, new Play68Request.HttpResponse() {
            @Override
            public void onResponse(Boolean success, String body) {
                // No parsing here: success only means HTTP 200, so a body whose inner code is
                // nonzero still arrives with success true.
                cb.onResponse(success, body);
            }
        });
    }
}
