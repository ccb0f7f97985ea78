package com.seldalia.play68appsdk.Upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.seldalia.play68appsdk.Lib.TextProgressBar;
import com.seldalia.play68appsdk.R;
import com.seldalia.smashwarriors.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** CheckAssets as MainActivity's checkAssets() calls it; ZipExtractorTask on broken archives. */
public class CheckAssetsTest extends AppTestBase {
    private final List<String> answers = new ArrayList<>();
    private final List<Boolean> extracted = new ArrayList<>();

    @Test
    public void archiveIsExtractedOnceAndAnswersItsIndexUrl() throws Exception {
        startApp();
        check(activity);
        TextProgressBar bar = bar();
        final StringBuilder drawn = new StringBuilder();
        bar.layout(0, 0, 400, 80);
        // This Canvas records every drawText call, so the bar's label can be compared as one
        // string.
        bar.draw(new Canvas(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        // At the start, the bar reads the archive name, the unzipping text and 0%.
        assertEquals("game.zip " + activity.getString(R.string.assets_unziping) + " 0%", drawn.toString());

        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 1;
            }
        }));
        // Once the answer has arrived, the bar has been detached from the content view.
        assertNull(bar.getParent());
        assertFalse(new File(activity.getFilesDir(), "game.zip").exists());
        String url = answers.get(0);
        assertTrue(url.startsWith("file:///") && url.endsWith("/index.html"));
        // The answered URL points to an index.html file that really exists on disk.
        assertTrue(new File(Uri.parse(url).getPath()).isFile());

        check(activity);
        // The second check answers the same URL and shows no bar, so the archive is not unpacked
        // again.
        assertEquals(answers.get(0), answers.get(1));
        assertNull(bar());
    }

    @Test
    public void noArchiveOrBrokenArchiveAnswersNull() throws Exception {
        Activity bare = Robolectric.buildActivity(NoArchiveActivity.class).setup().get();
        check(bare);
        assertEquals(1, answers.size());
        // With no archive in the assets, the answer is exactly one null.
        assertNull(answers.get(0));

        File broken = new File(bare.getFilesDir(), "broken.zip");
        write(broken, "not a zip".getBytes());
        extract(bare, broken);
        // An entry whose data can't be read (its first deflate block has the reserved type).
        byte[] data = archive();
        // data[26] and data[28] are the low bytes of the name and extra-field lengths after the
        // 30-byte fixed local header, so the index lands on the entry's first data byte.
        data[30 + data[26] + data[28]] = (byte) 0xFF;
        write(broken, data);
        extract(bare, broken);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return extracted.size() == 2;
            }
        }));
        // Both broken archives report false: the file that is not a zip and the one with corrupt
        // data.
        assertEquals(Arrays.asList(false, false), extracted);
    }

    @Test
    public void finishingActivityGetsNoBarAndNoAnswer() throws Exception {
        Activity bare = Robolectric.buildActivity(NoArchiveActivity.class).setup().get();
        // The activity is finished before extraction starts.
        bare.finish();
        File zip = new File(bare.getFilesDir(), "game.zip");
        write(zip, archive());
        final ZipExtractorTask task = extract(bare, zip);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return task.getStatus() == AsyncTask.Status.FINISHED;
            }
        }));
        // All 1000 bytes are still written even though the activity is finishing.
        assertEquals(1000, new File(bare.getFilesDir(), "out/a.txt").length());
        // The finish handler is never called for the finishing activity.
        assertTrue(extracted.isEmpty());
    }

    /** An activity whose APK assets hold no game archive. */
    public static class NoArchiveActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system's assets hold no game archive, so CheckAssets finds nothing to unpack.
            return Resources.getSystem().getAssets();
        }
    }

    private void check(Activity act) {
        new CheckAssets(act, new CheckAssets.FinishHandler() {
            @Override
            public void onCheckFinished(String jsUrl) {
                answers.add(jsUrl);
            }
        }).doCheck();
    }

    private ZipExtractorTask extract(Activity act, File zip) {
        // Entries are extracted into "out" under the activity's files directory.
        ZipExtractorTask task = new ZipExtractorTask(zip.getPath(), new File(act.getFilesDir(), "out").getPath(),
                act, true, new ZipExtractorTask.FinishHandler() {
                    @Override
                    public void onFinished(boolean result) {
                        extracted.add(result);
                    }
                });
        task.execute();
        return task;
    }

    /** A zip archive holding one entry, a.txt, of 1000 zero bytes. */
    private static byte[] archive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("a.txt"));
        zip.write(new byte[1000]);
        zip.close();
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    private TextProgressBar bar() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar is expected as the last child of the content view; anything else there yields
        // null.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof TextProgressBar ? (TextProgressBar) last : null;
    }
}
