package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for AndroidX FileProvider.getUriForFile: gives a file under the app's external cache
 * dir the content Uri content://authority/external_cache/path (as a provider with one
 * external-cache-path root does); any other file is refused as the real one refuses it.
 */
public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        File root = context.getExternalCacheDir();
        String path = file.getAbsolutePath();
        String rootPath = root == null ? null : root.getAbsolutePath() + File.separator;
        if (rootPath == null || !path.startsWith(rootPath)) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath("external_cache");
        for (String segment : path.substring(rootPath.length()).split(File.separator)) {
            builder.appendPath(segment);
        }
        return builder.build();
    }
}
