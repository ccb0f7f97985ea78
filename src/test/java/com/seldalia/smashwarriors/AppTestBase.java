package com.seldalia.smashwarriors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.seldalia.play68appsdk.Play68SdkManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity as the app does, waits for the SDK (built 1500 ms after onCreate) and
 * reads back the scripts that the SDK called back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Play68SdkManager sdk;

    protected void startApp() {
        ShadowLog.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1500);
        sdk = (Play68SdkManager) shadowOf(webView()).getJavascriptInterface(
                activity.getString(R.string.javascript_interface_name));
    }

    protected WebView webView() {
        return findWebView(activity.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view of the dialog whose text is exactly this, or null. */
    protected static View viewWithText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Makes the intent resolve, as an installed app that handles it would. */
    protected void installHandler(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds (background work, such as the backend's
     * answers, reaches the UI thread this way); false after five seconds.
     */
    protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Every script that MainActivity evaluated, in order. */
    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Play68Sdk")) {
            if (item.msg.startsWith("script: ")) scripts.add(item.msg.substring(8));
        }
        return scripts;
    }

    /** The results called back to the game under this name, in order (the JS quoting undone). */
    protected static List<String> callbacks(String name) {
        List<String> results = new ArrayList<>();
        for (String script : scripts()) {
            int start = script.indexOf("('");
            if (start < 0) continue;
            StringBuilder fn = new StringBuilder();
            int i = readQuoted(script, start + 2, fn);
            StringBuilder result = new StringBuilder();
            readQuoted(script, i + 4, result);
            if (fn.toString().equals(name)) results.add(result.toString());
        }
        return results;
    }

    /** The last result called back under this name, or null. */
    protected static String lastCallback(String name) {
        List<String> results = callbacks(name);
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    private static int readQuoted(String s, int i, StringBuilder out) {
        while (i < s.length() && s.charAt(i) != '\'') {
            char c = s.charAt(i++);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(i++);
            if (e == 'n') out.append('\n');
            else if (e == 'r') out.append('\r');
            else if (e == 'u') {
                out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else out.append(e);
        }
        return i;
    }
}
