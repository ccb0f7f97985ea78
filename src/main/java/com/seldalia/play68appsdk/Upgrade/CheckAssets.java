package com.seldalia.play68appsdk.Upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unzips the game archive shipped in the APK assets into the app's files, once for each version,
 * and answers the file:// URL of its index.html. It answers null when the assets hold no archive
 * or the extraction failed, so the default URL stays. Call doCheck() on the UI thread.
 */
public class CheckAssets {
    private static final String PREFS_NAME = "play68_assets";
    // The version whose archive was extracted; kept only after a successful extraction.
    private static final String KEY_EXTRACTED_VERSION = "extracted_version";

    public interface FinishHandler {
        void onCheckFinished(String jsUrl);
    }

    private Activity mActivity;
    private FinishHandler mHandler;

    public CheckAssets(Activity activity, FinishHandler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public void doCheck() {
        final int versionCode = getVersionCode();
        final SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        File outDir = new File(mActivity.getFilesDir(), "game_" + versionCode);
        final String indexUrl = Uri.fromFile(new File(outDir, "index.html")).toString();
        if (prefs.getInt(KEY_EXTRACTED_VERSION, -1) == versionCode) {
            mHandler.onCheckFinished(indexUrl);
            return;
        }

        // ZipExtractorTask deletes this copy once it has run.
        String zipName = mActivity.getString(R.string.assets_zip_name);
        File zipFile = new File(mActivity.getFilesDir(), zipName);
        if (!copyAsset(zipName, zipFile)) {
            mHandler.onCheckFinished(null);
            return;
        }

        new ZipExtractorTask(zipFile.getAbsolutePath(), outDir.getAbsolutePath(), mActivity, true,
                new ZipExtractorTask.FinishHandler() {
                    @Override
                    public void onFinished(boolean result) {
                        if (result) {
                            prefs.edit().putInt(KEY_EXTRACTED_VERSION, versionCode).apply();
                        }
                        mHandler.onCheckFinished(result ? indexUrl : null);
                    }
                }).execute();
    }

    private boolean copyAsset(String name, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mActivity.getAssets().open(name);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Util.log("can't copy the game archive " + name + ": " + e.getMessage());
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int getVersionCode() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
