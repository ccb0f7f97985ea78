/*
 * Saves and loads one user map as a JSON object in a single file under a static path.
 * setCacheDataPath must set that path before save or load is called. Read or parse failures, and
 * any other exception in load, are logged and give null.
 */
package com.seldalia.play68appsdk.Lib;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the logged-in user (a string map) as a small JSON file in the cache data path.
 */
public class UserInfoCache {
    private static final String FILE_NAME = "play68_user_info";
    /**
     * Null until set. new File(null, name) then treats the name as a path relative to the working
     * directory.
     */
    private static String cacheDataPath;

    public static void setCacheDataPath(String path) {
        cacheDataPath = path;
    }

    /**
     * Saves the user; null clears it.
     */
    public static void save(Map<String, String> user) {
        File file = new File(cacheDataPath, FILE_NAME);
        if (user == null) {
            // The delete result is ignored, so a missing file counts as already cleared.
            file.delete();
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The map becomes a flat object, e.g. keys id and name give {"id":"1","name":"A"}.
                out.write(new JSONObject(user).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Util.error("UserInfoCache save: " + e.getMessage());
        }
    }

    /**
     * The saved user, or null when none is saved or it cannot be read.
     */
    public static Map<String, String> load() {
        File file = new File(cacheDataPath, FILE_NAME);
        if (!file.exists()) return null;
        try {
            // Sized from the file length and filled in a loop, since one read may return fewer
            // bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
            Map<String, String> user = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is read back as a string, matching the string map that save writes.
                user.put(key, json.getString(key));
            }
            return user;
        } catch (Exception e) {
            Util.error("UserInfoCache load: " + e.getMessage());
            return null;
        }
    }
}
