/*
 * Holds the activity-bound helpers for the manager subclass. Starting a login shows one spinner
 * over the activity content and creates the Google or Facebook login manager. The spinner is
 * removed later when PROGRESS_BAR_MSG reaches progressHandler on the main thread. The class also
 * consumes back presses for the exit toast, gives a stable device id, turns base64 strings or
 * asset files into bitmaps, and saves bitmaps as PNG files.
 */
package com.seldalia.play68appsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.seldalia.play68appsdk.Lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Base of Play68SdkManager: starts Google and Facebook login behind a spinner, handles the
 * double back press, gives the device id and reads, decodes and saves share images.
 */
public class Play68SdkBase {
    /**
     * Message code that progressHandler treats as "hide the spinner". It ignores other codes.
     */
    static final int PROGRESS_BAR_MSG = 1;
    private static final long EXIT_INTERVAL = 2000;
    private static final String DEVICE_ID_KEY = "play68-device-id";

    private Activity mActivity;
    private ProgressBar mProgressBar;
    /**
     * Time of the last counted back press. Starting at 0 makes the first press always fall outside
     * the interval.
     */
    private long mExitTime = 0;

    GooglePlayLoginManager mGooglePlayLoginManager;
    FacebookLoginManager mFacebookLoginManager;
    String loginCallback = "";
    Handler progressHandler;

    Play68SdkBase(Activity activity) {
        mActivity = activity;
        // Bound to the main looper, so a message sent from any thread removes the spinner on the
        // UI thread.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROGRESS_BAR_MSG) {
                    hideProgressBar();
                }
            }
        };
    }

    /**
     * Starts Google sign-in; its result comes back through onActivityResult.
     */
    void startLogin() {
        showProgressBar();
        // An empty client id string is passed on as null.
        String webClientId = mActivity.getString(R.string.default_web_client_id);
        mGooglePlayLoginManager = new GooglePlayLoginManager(mActivity, TextUtils.isEmpty(webClientId) ? null : webClientId);
    }

    void startFBLogin(FacebookLoginManager.loginCallback callback) {
        showProgressBar();
        mFacebookLoginManager = new FacebookLoginManager(mActivity, callback);
    }

    private void showProgressBar() {
        // Only one spinner is shown at a time, so a second login start while one is showing keeps
        // the existing spinner.
        if (mProgressBar != null) return;
        mProgressBar = new ProgressBar(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mActivity.addContentView(mProgressBar, params);
    }

    private void hideProgressBar() {
        if (mProgressBar == null) return;
        if (mProgressBar.getParent() != null) {
            ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
        }
        // Cleared so that the next showProgressBar adds a new spinner.
        mProgressBar = null;
    }

    /**
     * The first back press shows a toast and is consumed; a second one within two seconds
     * finishes the activity. Other keys are not handled.
     */
    public boolean twiceActionDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        long now = System.currentTimeMillis();
        // E.g. presses at 10000 and 11500 ms leave a gap of 1500, within 2000, so the activity
        // finishes. A second press at 12500 would leave a gap of 2500 and instead restart the wait
        // with a new toast.
        if (now - mExitTime > EXIT_INTERVAL) {
            mExitTime = now;
            Util.toast(mActivity, mActivity.getString(R.string.press_again_exit));
        } else {
            mActivity.finish();
        }
        return true;
    }

    /**
     * ANDROID_ID, or else a random id kept in preferences so that it stays the same.
     */
    String _getDeviceId() {
        String id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences preferences = mActivity.getSharedPreferences(DEVICE_ID_KEY, Context.MODE_PRIVATE);
        id = preferences.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = _getRandomDeviceId();
            // apply writes in the background, while the id is returned at once from memory.
            preferences.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }

    String _getRandomDeviceId() {
        // 32 hex characters once the four dashes of the UUID are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Decodes a base64 image; null when it is not one.
     */
    Bitmap stringToBitmap(String string) {
        try {
            // Bad base64 throws IllegalArgumentException, which is caught below. Bytes that are
            // not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    Bitmap getImageFromAssetsFile(String fileName) {
        InputStream in = null;
        try {
            in = mActivity.getAssets().open(fileName);
            // Returns null for an asset that is not a decodable image. A missing asset throws
            // IOException and also gives null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void saveMyBitmap(Bitmap bitmap, File file) throws IOException {
        // Creates missing parent folders. The mkdirs result is not checked, so a failure surfaces
        // as the exception from FileOutputStream.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closed even if compress throws. Any IOException still reaches the caller.
            out.close();
        }
    }
}
