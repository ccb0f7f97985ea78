/*
 * Wraps each backend endpoint as a static method that puts its fields into an insertion-ordered
 * map and hands them to post. post joins baseUrl and the endpoint path, starts a new thread for
 * each call, sends the map as a URL-encoded form and reads the body only on HTTP 200. The shared
 * baseUrl has to be set with setBaseUrl before any call, because each request reads it at the
 * moment it is made. The callback runs on the worker thread, so any UI work in it must be posted
 * to the main thread.
 */
package com.seldalia.play68appsdk.service;

import com.seldalia.play68appsdk.Lib.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls to the game's backend: each a form-encoded POST on a background thread, whose answer
 * reaches the HttpResponse on that thread (success false on a connection failure or a status
 * other than 200).
 */
public class Play68Request {
    /**
     * The path is appended directly, so the base should end with '/': a base ending in "/api/"
     * plus "data/get" gives "/api/data/get". While the base is empty, the URL is just the path,
     * new URL throws, and the callback gets (false, null).
     */
    private static String baseUrl = "";

    public interface HttpResponse {
        void onResponse(Boolean success, String body);
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Body "force", "tips" or anything else (no upgrade). */
    public static void checkUpgrade(String pkg, String versionCode, HttpResponse cb) {
        // Insertion order fixes the field order of the form, here pkg and then version_code.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("pkg", pkg);
        params.put("version_code", versionCode);
        post("upgrade", params, cb);
    }

    /** Body {"version":"n","update":"0|1"}. */
    public static void checkUpgradeV2(String country, HttpResponse cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("country", country);
        post("upgrade_v2", params, cb);
    }

    /** Body {"code":0|98|99,"data":{"ver_code":"n","keys":[...]}}. */
    public static void setData(String appId, String uid, String verCode, String json, String force, HttpResponse cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("ver_code", verCode);
        params.put("data", json);
        params.put("force", force);
        post("data/set", params, cb);
    }

    /** keys is a JSON array text or "all"; body {"code":0,"data":"<json object text>"}. */
    public static void getData(String appId, String uid, String keys, HttpResponse cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("keys", keys);
        post("data/get", params, cb);
    }

    static void post(final String path, final Map<String, String> params, final HttpResponse cb) {
        final String url = baseUrl + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean success = false;
                String body = null;
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // '&' goes only between pairs: {pkg: "a b", version_code: "7"} gives
                        // "pkg=a+b&version_code=7", since URLEncoder writes a space as '+'.
                        if (form.length() > 0) form.append('&');
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(Util.safeString(entry.getValue()), "UTF-8"));
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    // The body is complete and closed before getResponseCode, which waits for the
                    // server's answer.
                    out.close();
                    // Any other status leaves success false and body null; the error stream is not
                    // read.
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        int n;
                        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
                        in.close();
                        body = buffer.toString("UTF-8");
                        success = true;
                    }
                } catch (Exception e) {
                    Util.error("request " + url + " failed: " + e);
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // Called once per request whatever happened, outside the try, so an exception
                // thrown by the callback itself is not caught here.
                cb.onResponse(success, body);
            }
        }).start();
    }
}
