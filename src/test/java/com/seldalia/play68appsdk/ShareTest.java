/*
 * Checks the chooser Intents that shareBase64 starts for each kind of share: plain text, and
 * images from a base64 PNG, the bundled asset (empty string), a "path:" file or a rectangle of the
 * GL view. It also checks the link appended to the text when a third argument is given (store
 * link, short link or AppsFlyer invite) and the fallbacks when an image or link service fails.
 * shared() takes the next started activity, checks that it is a chooser and unwraps the Intent
 * inside. sharedImage() then reads only the bounds of the written share.png. Native graphics mode
 * gives real PNG encoding and decoding, so sizes can be compared.
 */
package com.seldalia.play68appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Base64;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.seldalia.smashwarriors.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** shareBase64: text, images (base64, asset, path:, snapshot) and the links put in the text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppTestBase {
    @Before
    public void setUp() {
        startApp();
    }

    /** The Intent in the chooser the SDK started, of the given type. */
    private Intent shared(String type) {
        // Sharing finishes through queued main-thread work, so the looper is run before the
        // started activity is read.
        idle(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share Intent in EXTRA_INTENT.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, intent.getType());
        return intent;
    }

    /** Asserts an image share of text and returns the size of the PNG it streams. */
    private String sharedImage(String text) throws Exception {
        Intent intent = shared("image/*");
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        // Every image share is written to share.png in the external cache and streamed through a
        // content URI under the package's authority.
        assertEquals(Uri.parse("content://com.seldalia.smashwarriors/external_cache/share.png"),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode fill in only the width and height, without
        // allocating pixels.
        size.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(new File(activity.getExternalCacheDir(), "share.png"));
        BitmapFactory.decodeStream(in, null, size);
        in.close();
        // For example, a 3-by-2 PNG gives "3x2".
        return size.outWidth + "x" + size.outHeight;
    }

    private void assertTextShare(String text) {
        Intent intent = shared("text/plain");
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The link after "msg\n" in the text. */
    private static Uri link(Intent intent, String msg) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the assertion message, so a failure shows what was actually shared.
        assertTrue(text, text.startsWith(msg + "\n"));
        // Skips the message and the newline, so "Play\n" followed by a URL yields just the URL.
        return Uri.parse(text.substring(msg.length() + 1));
    }

    private static void assertStoreLink(Uri link, String oncelog) {
        assertEquals("play.google.com", link.getHost());
        assertEquals("com.seldalia.smashwarriors", link.getQueryParameter("id"));
        // The referrer parameter is itself a query string; putting it behind a placeholder URL
        // lets Uri read utm_content from it.
        Uri referrer = Uri.parse("http://x/?" + link.getQueryParameter("referrer"));
        assertEquals(oncelog, referrer.getQueryParameter("utm_content"));
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is blank; only its width and height matter to the checks.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void sharesText() {
        sdk.shareBase64("text", "Hello");
        assertTextShare("Hello");
    }

    @Test
    public void sharesBase64AssetAndPathImages() throws Exception {
        // The manifest's provider for the package's authority serves the shared image.
        ProviderInfo provider = activity.getPackageManager().resolveContentProvider("com.seldalia.smashwarriors", 0);
        assertEquals("androidx.core.content.FileProvider", provider.name);
        assertTrue(provider.grantUriPermissions && !provider.exported);

        sdk.shareBase64(Base64.encodeToString(png(3, 2), Base64.NO_WRAP), "B64");
        assertEquals("3x2", sharedImage("B64"));

        sdk.shareBase64("", "Asset");
        // An empty image argument shares the bundled 64x64 asset image.
        assertEquals("64x64", sharedImage("Asset"));

        File file = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(5, 4));
        out.close();
        sdk.shareBase64("path:" + file, "Path");
        assertEquals("5x4", sharedImage("Path"));
    }

    @Test
    public void badImagesShareText() {
        sdk.shareBase64("%%not base64", "A");
        // Text that is not base64, base64 that is no image, and a missing file each fall back to a
        // text-only share with no stream.
        assertTextShare("A");
        sdk.shareBase64(Base64.encodeToString("no image".getBytes(), Base64.NO_WRAP), "B");
        assertTextShare("B");
        sdk.shareBase64("path:/no/such/file.png", "C");
        assertTextShare("C");
    }

    @Test
    public void sharesStoreLinkWithOncelog() {
        sdk.shareBase64("", "Play", "u42");
        Intent intent = shared("image/*");
        // The third argument ends up as utm_content inside the store link's referrer.
        assertStoreLink(link(intent, "Play"), "u42");
    }

    @Test
    public void sharesShortLink() {
        sdk.setShortUriPrefix("https://play68.page.link");
        sdk.shareBase64("", "Play", "u42");
        Uri shortLink = link(shared("text/plain"), "Play");
        assertEquals("play68.page.link", shortLink.getHost());
        // The short link is checked by resolving it back to the full store link carrying u42.
        assertStoreLink(Uri.parse(FirebaseDynamicLinks.resolve(shortLink.toString())), "u42");
    }

    @Test
    public void sharesAppsFlyerInviteLink() {
        sdk.initAppFlyer("dev-key", "", "inv1");
        sdk.shareBase64("", "Play", "u42");
        Uri invite = link(shared("text/plain"), "Play");
        // The invite link's path is the third argument given to initAppFlyer, and its referrer
        // customer id is the share's third argument.
        assertEquals("/inv1", invite.getPath());
        assertEquals("af_app_invites", invite.getQueryParameter("pid"));
        assertEquals("u42", invite.getQueryParameter("af_referrer_customer_id"));
    }

    @Test
    public void failedLinkServicesShareStoreLink() {
        // AppsFlyer without a dev key cannot make the invite link.
        sdk.initAppFlyer("", "", "inv1");
        sdk.shareBase64("text", "Play", "u1");
        assertStoreLink(link(shared("text/plain"), "Play"), "u1");
        // A prefix that is no address: no short link.
        sdk.setShortUriPrefix("play68");
        sdk.shareBase64("", "Play", "u2");
        assertStoreLink(link(shared("text/plain"), "Play"), "u2");
    }

    @Test
    public void sharesSnapshotRectangle() throws Exception {
        // Robolectric has no GL context: a plain thread stands in for the GL thread.
        GLSurfaceView view = new GLSurfaceView(activity) {
            @Override
            public void queueEvent(Runnable r) {
                new Thread(r).start();
            }
        };
        // A 540x960 layout is half the 1080x1920 game size used for the rectangle.
        view.layout(0, 0, 540, 960);
        Play68SdkManager.setGLSurfaceView(view);
        try {
            // Of the rectangle, 300 and 400 halved by the 540/1080 scale give the 150x200 image
            // checked below.
            sdk.shareBase64("100,200,300,400", "Shot");
            assertTrue(waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The snapshot runs on another thread, so the test waits until an activity has
                    // been started before reading the share.
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            }));
            // The game's 1080x1920 rectangle, scaled to the 540x960 view.
            assertEquals("150x200", sharedImage("Shot"));
        } finally {
            // The GL view is static, so it is cleared even when an assertion fails, keeping it
            // from reaching other tests.
            Play68SdkManager.setGLSurfaceView(null);
        }
    }
}
