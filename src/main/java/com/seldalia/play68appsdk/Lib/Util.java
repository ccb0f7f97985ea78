package com.seldalia.play68appsdk.Lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging, toasts and small string helpers shared by the SDK.
 */
public class Util {
    private static final String TAG = "Play68Sdk";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * Shows a short toast on the UI thread, whichever thread calls it.
     */
    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String safeString(String str) {
        return str == null ? "" : str;
    }
}
