/*
 * Builds content Uris only for external-cache-path roots. The AndroidX FileProvider also maps
 * files-path, cache-path, external-path and its other root kinds, so a file under any of those is
 * refused here though the library would give it a Uri.
 */
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for AndroidX FileProvider.getUriForFile: finds the manifest's provider for the
 * authority and the roots in its android.support.FILE_PROVIDER_PATHS file (only the
 * external-cache-path kind), and gives a file under a root the Uri content://authority/name/path.
 * No provider for the authority, or a file outside the roots, is refused as the real one refuses it.
 */
public class FileProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        File cacheDir = context.getExternalCacheDir();
        try {
            String path = file.getCanonicalPath();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG || !"external-cache-path".equals(parser.getName()) || cacheDir == null) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String subPath = parser.getAttributeValue(null, "path");
                String rootPath = new File(cacheDir, subPath == null ? "" : subPath).getCanonicalPath() + File.separator;
                if (!path.startsWith(rootPath)) {
                    continue;
                }
                Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(name);
                for (String segment : path.substring(rootPath.length()).split(File.separator)) {
                    builder.appendPath(segment);
                }
                return builder.build();
            }
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read " + META_DATA_FILE_PROVIDER_PATHS, e);
        } finally {
            parser.close();
        }
    }
}
