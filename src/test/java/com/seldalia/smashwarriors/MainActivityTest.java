/*
 * Drives MainActivity through the SDK object that startApp takes from the WebView, and checks the
 * results in three places. The callbacks that the SDK logs as scripts, the Robolectric shadows
 * (started activities, toasts, clipboard, window flags) and the static event lists of the
 * analytics classes. Each test begins from a fresh activity whose SDK has already been built.
 */
package com.seldalia.smashwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Before
    public void setUp() {
        // These lists are static, so they are emptied before startApp; each test then sees only
        // what this start and the test itself logged.
        AppEventsLogger.LOGGED.clear();
        FirebaseAnalytics.LOGGED.clear();
        GameAnalytics.LOGGED.clear();
        AppsFlyerLib.TRACKED.clear();
        startApp();
    }

    @Test
    public void startLoadsGameWithSdkAndForwardsLifecycle() {
        assertEquals(activity.getString(R.string.javascript_load_url), shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(sdk);
        assertTrue(AppEventsLogger.LOGGED.contains("open"));
        assertTrue(AppEventsLogger.LOGGED.contains("play68_app_sdk_init"));
        // startApp has already waited the 1500 ms, so the SDK answers at once and the init events
        // above are already logged.
        assertEquals("yes", sdk.isSupportAd());

        // Nothing reaches the game before it has been called back once.
        controller.pause().resume();
        assertTrue(callbacks("onPause").isEmpty());

        // After this call from the game, one pause/resume cycle gives exactly one onPause and one
        // onResume callback. They are counted from the log that startApp cleared.
        sdk.openHomePage("home");
        controller.pause().resume();
        assertEquals(1, callbacks("onPause").size());
        assertEquals(1, callbacks("onResume").size());

        // Taken before destroy so that wasDestroyCalled is checked on the very WebView instance
        // the activity showed.
        WebView webView = webView();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // Closed before the SDK is built: it is never built on the destroyed activity.
        AppEventsLogger.LOGGED.clear();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // 1500 ms matches startApp's wait, so a delayed build still queued on the looper would
        // have run and logged by now.
        idle(1500);
        assertTrue(AppEventsLogger.LOGGED.isEmpty());
    }

    @Test
    public void backTwiceExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // idle(0) runs what is already queued on the main looper without moving the clock, so the
        // toast is read after any posted work.
        idle(0);
        assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The clock has not moved since the first press, so this press falls within any time limit
        // the activity sets between the two presses.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());

        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void localStorage() {
        sdk.setItem("level", "7");
        assertEquals("7", sdk.getItem("level"));
        sdk.removeItem("level");
        assertNull(sdk.getItem("level"));
    }

    @Test
    public void localeAndCountry() {
        assertEquals("en_US", sdk.getLocale());
        assertEquals("us", sdk.getCountryCode());
        // getCountryCode follows the current configuration: with qualifiers ja-rJP the region is
        // JP, and it is answered lowercased as jp.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        assertEquals("jp", sdk.getCountryCode());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("cn", sdk.getCountryCode());
    }

    @Test
    public void openMarketWithAndWithoutStore() {
        // No activity handles the market intent yet, so the game gets code 2 and the user gets the
        // error toast.
        sdk.openMarket("com.example.game");
        assertEquals("{\"code\":2}", lastCallback("openMarket"));
        idle(0);
        assertEquals(activity.getString(R.string.open_market_error), ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
        // Once the exact market intent resolves, the same call answers code 0 and starts an
        // activity carrying that Uri.
        installHandler(market);
        sdk.openMarket("com.example.game");
        assertEquals("{\"code\":0}", lastCallback("openMarket"));
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void deviceCalls() {
        // Robolectric gives a default adaptive icon; a device loads the app's own PNG.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), activity.getDrawable(R.drawable.logo));
        sdk.createShortcutAsync();
        assertEquals("{\"code\":0}", lastCallback("createShortcutAsync"));
        Intent shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(MainActivity.class.getName(), activity.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);

        sdk.openHomePage("home");
        assertEquals(Uri.parse(activity.getString(R.string.home_page)), shadowOf(activity).getNextStartedActivity().getData());

        // The first argument names the function the result is called back to, which is why the
        // result is read under "qq".
        sdk.joinQQGroup("qq");
        assertEquals("mqqopensdkapi", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertEquals("{\"code\":0}", lastCallback("qq"));

        sdk.setKeepScreenOn(true);
        // FLAG_KEEP_SCREEN_ON is one bit of the window's flags, so it is tested with a mask rather
        // than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        sdk.quit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clipboardAndMail() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty text leaves the clipboard without a primary clip.
        sdk.clipboardText("");
        assertFalse(clipboard.hasPrimaryClip());
        sdk.clipboardText("code-42");
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With an empty address and no mail handler installed, no activity is started.
        sdk.sendMailTo("", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        installHandler(mail);
        sdk.sendMailTo("player@example.com", "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The address arrives as the first element of the EXTRA_EMAIL array, not as the Uri.
        assertEquals("player@example.com", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void logEventReachesStartedServicesAndHandler() {
        sdk.logEvent("level_up", "3", null);
        sdk.logEvent("named", "abc", null);
        sdk.logEvent(null, null, null);
        assertTrue(FirebaseAnalytics.LOGGED.contains("level_up"));
        // The numeric value "3" is logged as the double 3.0, while the non-numeric "abc" in the
        // next event is dropped, leaving only the name. A null name is logged as null_event_name.
        assertTrue(AppEventsLogger.LOGGED.contains("level_up=3.0"));
        assertTrue(AppEventsLogger.LOGGED.contains("named"));
        assertTrue(AppEventsLogger.LOGGED.contains("null_event_name"));
        // Blank keys in the app's settings leave GameAnalytics off.
        assertTrue(GameAnalytics.LOGGED.isEmpty());

        // AppsFlyer also tracks nothing until initAppFlyer has been called.
        assertTrue(AppsFlyerLib.TRACKED.isEmpty());

        // Once both init calls have been made, the next event reaches GameAnalytics and AppsFlyer
        // alongside the other services.
        sdk.initGameAnalytics("key", "secret");
        sdk.initAppFlyer("dev-key", "", "");
        sdk.logEvent("boss", null, null);
        assertTrue(GameAnalytics.LOGGED.contains("boss"));
        assertTrue(AppsFlyerLib.TRACKED.contains("boss"));
    }
}
