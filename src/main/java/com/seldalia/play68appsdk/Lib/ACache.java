/*
 * Stores string values as files in a folder under the app's cache directory, one URL-encoded file
 * name per key. One instance is shared per folder path through a synchronized static map. put
 * writes UTF-8 bytes, getAsString decodes them back, and putting null deletes the key. Every
 * instance method that touches files is synchronized on the instance.
 */
package com.seldalia.play68appsdk.Lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * String cache kept on disk: one file a key, in a folder under the app's cache dir.
 */
public class ACache {
    private static final String DEFAULT_DIR = "ACache";
    /**
     * Keyed by absolute path, so calls to get with the same dirName return the same instance and
     * therefore the same lock.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<>();

    private File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        // A failed mkdirs is only logged, and put calls mkdirs again before each write.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            Util.error("ACache can't make dir " + mCacheDir.getAbsolutePath());
        }
    }

    public static ACache get(Context context) {
        return get(context, DEFAULT_DIR);
    }

    public static synchronized ACache get(Context context, String dirName) {
        File dir = new File(context.getCacheDir(), dirName);
        ACache cache = mInstanceMap.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            mInstanceMap.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File keyFile(String key) {
        try {
            // URL encoding keeps a key with slashes or spaces as one flat name, e.g. "a/b c"
            // becomes "a%2Fb+c". A null key becomes the name "null".
            return new File(mCacheDir, URLEncoder.encode(String.valueOf(key), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the key's hash code as the file name.
            return new File(mCacheDir, String.valueOf(String.valueOf(key).hashCode()));
        }
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        mCacheDir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(keyFile(key));
            // The stream truncates the file, so the new value replaces the old one rather than
            // appending to it.
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Returns null when the key has no value.
     */
    public synchronized String getAsString(String key) {
        File file = keyFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file length. The loop stops early at end of stream, and only the
            // bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when the key had no file.
        return keyFile(key).delete();
    }

    public synchronized void clear() {
        File[] files = mCacheDir.listFiles();
        // listFiles gives null when the folder is missing or cannot be listed.
        if (files == null) return;
        for (File file : files) {
            if (!file.delete()) {
                Util.log("ACache clear fail: " + file.getName());
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
