/*
 * Exercises the SDK's cloud-save calls (initData, setData, getData and the cache job) against a
 * Play68Backend, checking three things: the answers sent to named callbacks, the values kept in
 * the "DataCache" ACache, and the data the backend holds. Each test starts the backend, then the
 * app, and only then points Play68Request at the backend's URL. tearDown stops the backend again
 * even after tests that stopped it early to make it unreachable. Conditions on asynchronous work
 * are built as Callables (cached, called, dialogWith) and handed to waitFor.
 */
package com.seldalia.play68appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.seldalia.play68appsdk.Lib.ACache;
import com.seldalia.play68appsdk.service.Play68Request;
import com.seldalia.smashwarriors.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import play68backend.Play68Backend;

/** Cloud save through the SDK object, against the backend stand-in. */
public class CloudSaveTest extends AppTestBase {
    private Play68Backend backend;
    private ACache cache;

    @Before
    public void setUp() throws Exception {
        backend = Play68Backend.start(0);
        startApp();
        Play68Request.setBaseUrl(backend.url());
        // The test reads and seeds this cache directly, under the same name the SDK's data is
        // checked against.
        cache = ACache.get(activity, "DataCache");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void initDataLoadsSavedDataKeepingLocalValues() throws Exception {
        backend.putData("a1", "u1", "k", "server");
        backend.putData("a1", "u1", "m", "serverM");
        // Both k and m exist on the backend, but m also has a local value, so initData must bring
        // k down while leaving the local m untouched.
        cache.put("m", "local");
        sdk.initData("a1", "u1");
        // initData loads asynchronously, so the test waits for k to appear in the cache before
        // checking m.
        assertTrue(waitFor(cached("k", "server")));
        assertEquals("local", cache.getAsString("m"));
    }

    @Test
    public void initDataWithoutBackendShowsLoadFailureDialog() throws Exception {
        // With the backend stopped before initData, the load fails, and the only expected sign of
        // it is a dialog containing "Load Data Fail".
        backend.stop();
        sdk.initData("a1", "u1");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null
                        && viewWithText(ShadowDialog.getLatestDialog(), "Load Data Fail") != null;
            }
        }));
    }

    @Test
    public void setDataAnswersTheValuesAndKeepsThemLocally() throws Exception {
        sdk.initData("a1", "u1");
        sdk.setData("s", "{\"k\":\"v\"}");
        // The answer's data field holds the stored object as a JSON string, which is why it is
        // parsed a second time on the next lines.
        JSONObject result = new JSONObject(lastCallback("s"));
        assertEquals(0, result.getInt("code"));
        assertEquals("v", new JSONObject(result.getString("data")).getString("k"));
        // Each key of the object passed to setData is also written to the local cache on its own.
        assertEquals("v", cache.getAsString("k"));

        // A JSON array instead of an object is refused with code -4.
        sdk.setData("bad", "[1]");
        assertEquals(-4, new JSONObject(lastCallback("bad")).getInt("code"));
    }

    @Test
    public void setAndGetBeforeInitDataAnswerMinus3OnceAndDoNothingElse() throws Exception {
        sdk.setData("s", "{\"k\":\"v\"}");
        sdk.getData("g", "[\"k\"]");
        // The short idle leaves room for any late second answer, so the single-element lists below
        // prove each call answered -3 exactly once.
        idle(100);
        assertEquals("[{\"code\":-3}]", callbacks("s").toString());
        assertEquals("[{\"code\":-3}]", callbacks("g").toString());
        assertNull(cache.getAsString("k"));
    }

    @Test
    public void getDataReadsLocalValuesThenTheBackend() throws Exception {
        backend.putData("a1", "u1", "x", "1");
        sdk.initData("a1", "u1");
        assertTrue(waitFor(cached("x", "1")));
        // Order matters: k is set locally before the backend gets its own k, so getData must
        // prefer the local k and fetch only the missing n.
        sdk.setData("s", "{\"k\":\"local\"}");
        backend.putData("a1", "u1", "k", "server");
        backend.putData("a1", "u1", "n", "serverN");
        sdk.getData("g", "[\"k\",\"n\"]");
        assertTrue(waitFor(called("g")));
        JSONObject result = new JSONObject(lastCallback("g"));
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getString("data"));
        assertEquals("local", data.getString("k"));
        assertEquals("serverN", data.getString("n"));
        // A value fetched from the backend for a missing key is kept in the cache as well.
        assertEquals("serverN", cache.getAsString("n"));

        backend.stop();
        // z is neither cached nor reachable once the backend is down, so getData answers -2.
        sdk.getData("down", "[\"z\"]");
        assertTrue(waitFor(called("down")));
        assertEquals(-2, new JSONObject(lastCallback("down")).getInt("code"));
    }

    @Test
    public void queuedKeysReachTheBackendOnPause() throws Exception {
        // With the cache job on, pausing the activity sends the keys queued by setData to the
        // backend.
        sdk.setEnableCacheJob(true);
        sdk.initData("a1", "u1");
        sdk.setData("s", "{\"k\":\"v\"}");
        controller.pause();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "v".equals(backend.data("a1", "u1", "k"));
            }
        }));
    }

    @Test
    public void newerBackendDataAsksWhichToKeep() throws Exception {
        backend.putData("a1", "u1", "k", "other");
        sdk.setEnableCacheJob(true);
        sdk.initData("a1", "u1");
        sdk.setData("s", "{\"k\":\"mine\"}");
        // The first sync only learns the backend's version (98); the next one meets newer data.
        controller.pause().resume();
        // The data-version key reaching "1" marks the first sync as done; only then is the
        // backend's k changed to create the conflict.
        assertTrue(waitFor(cached("play68-data-ver-code", "1")));
        backend.putData("a1", "u1", "k", "other2");
        controller.pause().resume();
        assertTrue(waitFor(dialogWith("No")));
        // While the dialog waits for a choice, the backend's value is not yet overwritten.
        assertEquals("other2", backend.data("a1", "u1", "k"));

        // "No": the local data goes up, forced, on the next timer run.
        ShadowLog.clear();
        viewWithText(ShadowDialog.getLatestDialog(), "No").performClick();
        idle(1100);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Play68Sdk")) {
                    // The SDK logs backend answers under the "Play68Sdk" tag; one starting with
                    // {"code":0 marks a successful forced upload.
                    if (item.msg.startsWith("{\"code\":0")) return true;
                }
                return false;
            }
        }));
        // The client has logged the backend's answer; give it a moment to finish reading it.
        Thread.sleep(100);
        assertEquals("mine", backend.data("a1", "u1", "k"));

        // "Yes": the local data is dropped and the game reloaded.
        backend.putData("a1", "u1", "k", "other3");
        sdk.setData("s", "{\"k\":\"mine2\"}");
        controller.pause().resume();
        assertTrue(waitFor(dialogWith("Yes")));
        viewWithText(ShadowDialog.getLatestDialog(), "Yes").performClick();
        idle(10);
        // Choosing "Yes" removes the local k, reloads the web view exactly once and leaves the
        // backend's other3 in place.
        assertNull(cache.getAsString("k"));
        assertEquals(1, shadowOf(webView()).getReloadInvocations());
        assertEquals("other3", backend.data("a1", "u1", "k"));
    }

    private Callable<Boolean> cached(final String key, final String value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // value.equals puts the possibly null cache read on the right, so a missing key
                // simply counts as not yet cached.
                return value.equals(cache.getAsString(key));
            }
        };
    }

    private static Callable<Boolean> called(final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Holds once any answer has arrived for the callback name.
                return lastCallback(name) != null;
            }
        };
    }

    private static Callable<Boolean> dialogWith(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The latest dialog must still be showing, so a dismissed earlier dialog with the
                // same button text does not count.
                return dialog != null && dialog.isShowing() && viewWithText(dialog, text) != null;
            }
        };
    }
}
