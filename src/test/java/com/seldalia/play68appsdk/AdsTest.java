/*
 * Tests the SDK's ad methods by calling them on the same object the page gets, then letting the
 * main looper run. Results are read back from three places: the scripts sent to the WebView,
 * parsed into per-name event lists; the mediation log lines under the SDK's tag; and the AdView
 * children of the content view.
 */
package com.seldalia.play68appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.seldalia.smashwarriors.AppTestBase;
import com.seldalia.smashwarriors.MainActivity;
import com.seldalia.smashwarriors.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's ad calls (legacy and V3) through the SDK interface object, read back from the
 * scripts called back to the game and the mediation events logged.
 */
public class AdsTest extends AppTestBase {
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    /** The ad events called back under this name, in order: "loaded", ..., "error <code>". */
    private static List<String> events(String name) {
        // Matches the start of a callback such as ('inA:error', '{\"code\":-5, with a backslash
        // before each inner quote, giving group 1 "error" and group 2 "-5". Pattern.quote keeps
        // the name literal, and only the first match in each script counts.
        Pattern pattern = Pattern.compile("\\('" + Pattern.quote(name) + ":(\\w+)', '\\{\\\\\"code\\\\\":(-?\\d+)");
        List<String> events = new ArrayList<>();
        for (String script : scripts()) {
            Matcher m = pattern.matcher(script);
            // Only errors carry their code, so that example becomes "error -5" while other events
            // keep their bare word.
            if (m.find()) events.add(m.group(1).equals("error") ? "error " + m.group(2) : m.group(1));
        }
        return events;
    }

    private static int mediationEvents() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Play68Sdk")) {
            // Each full-screen ad shown is expected to log this exact message once.
            if (item.msg.equals("logEvent: gad_admob")) n++;
        }
        return n;
    }

    private List<AdView> banners() {
        // Only direct children of the content view are checked.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<AdView> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) banners.add((AdView) content.getChildAt(i));
        }
        return banners;
    }

    @Test
    public void legacyInterstitialLoadsAndShows() {
        startApp();
        assertEquals("yes", sdk.isSupportAd());

        sdk.getInterstitialAdAsync(UNIT);
        idle(100);
        assertEquals(Arrays.asList("loaded"), events("interstitial"));
        sdk.showAsync("interstitial");
        idle(100);
        // For an interstitial, displayed is reported after closed.
        assertEquals(Arrays.asList("loaded", "opened", "closed", "displayed"), events("interstitial"));
        assertEquals(1, mediationEvents());
    }

    @Test
    public void legacyShowWithoutAdAndEmptyUnitFail() {
        startApp();
        // Before any load, showing either kind answers error -2.
        sdk.showAsync("interstitial");
        sdk.showAsync("rewarded_video");
        // A shown interstitial cannot be shown again.
        sdk.getInterstitialAdAsync(UNIT);
        idle(100);
        sdk.showAsync("interstitial");
        idle(100);
        // The second show of the same interstitial also answers -2, and an empty unit answers 1 in
        // the legacy calls.
        sdk.showAsync("interstitial");
        sdk.getInterstitialAdAsync("");
        sdk.getRewardedVideoAsync("");
        idle(100);
        assertEquals(Arrays.asList("error -2", "loaded", "opened", "closed", "displayed", "error -2",
                "error 1"), events("interstitial"));
        assertEquals(Arrays.asList("error -2", "error 1"), events("rewarded_video"));
    }

    @Test
    public void legacyRewardedVideoLoadsAndShows() {
        startApp();
        sdk.getRewardedVideoAsync(UNIT);
        idle(100);
        sdk.showAsync("rewarded_video");
        idle(100);
        // The reward is reported as displayed, before closed and with no error.
        assertEquals(Arrays.asList("loaded", "opened", "displayed", "closed"), events("rewarded_video"));
        assertEquals(1, mediationEvents());
    }

    @Test
    public void legacyBannerShowsAtBottomAndCloses() {
        startApp();
        sdk.getBannerAsync(UNIT);
        idle(100);
        assertEquals(Arrays.asList("loaded"), events("banner"));
        AdView banner = banners().get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        assertEquals(1, banner.getChildCount());

        // A second show replaces the first banner.
        sdk.getBannerAsync(UNIT);
        idle(100);
        assertEquals(1, banners().size());
        banner = banners().get(0);
        sdk.closeBannerAsync();
        idle(100);
        // Closing is checked through the AdView's children, one while shown and none after.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void v3InterstitialLoadsAndShowsOnce() {
        startApp();
        sdk.getInterstitialAdAsyncV3("inA", UNIT);
        idle(100);
        sdk.showAsyncV3("inA", "interstitial");
        idle(100);
        // The shown ad's name is no longer known, so a second show answers the same -5 as an
        // unknown name.
        sdk.showAsyncV3("inA", "interstitial");
        idle(100);
        assertEquals(Arrays.asList("loaded", "opened", "closed", "displayed", "error -5"), events("inA"));
        assertEquals(1, mediationEvents());
    }

    @Test
    public void v3RewardedVideoLoadsAndShows() {
        startApp();
        sdk.getRewardedVideoAsyncV3("rwA", UNIT);
        idle(100);
        sdk.showAsyncV3("rwA", "rewarded_video");
        idle(100);
        assertEquals(Arrays.asList("loaded", "opened", "displayed", "closed"), events("rwA"));
        assertEquals(1, mediationEvents());
    }

    @Test
    public void v3BannerShowsWhereAskedHidesAndCloses() {
        startApp();
        sdk.getBannerAsyncV3("baA", UNIT);
        idle(100);
        // A V3 load attaches nothing; the banner appears only with showBannerAsyncV3.
        assertTrue(banners().isEmpty());
        // With "x:top:20" the banner sits top-centred with a top margin of 20.
        sdk.showBannerAsyncV3("baA", "x:top:20");
        idle(100);
        AdView banner = banners().get(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
        assertEquals(20, params.topMargin);

        sdk.hideBannerAsyncV3("baA");
        idle(100);
        assertTrue(banners().isEmpty());
        // A second hide answers -7, and after close the name answers -5 to the show that follows.
        sdk.hideBannerAsyncV3("baA");
        sdk.closeBannerAsyncV3("baA");
        sdk.showBannerAsyncV3("baA", "x:top:20");
        idle(100);
        assertEquals(Arrays.asList("loaded", "opened", "hidden", "error -7", "closed", "error -5"),
                events("baA"));
        assertTrue(banners().isEmpty());
    }

    @Test
    public void v3MissingUnitUnknownNameAndLimitOfThree() {
        startApp();
        // An empty unit answers -4 in V3, unlike the 1 of the legacy calls, and names never loaded
        // answer -5.
        sdk.getInterstitialAdAsyncV3("a", "");
        sdk.getRewardedVideoAsyncV3("b", "");
        sdk.getBannerAsyncV3("c", "");
        sdk.showAsyncV3("d", "interstitial");
        sdk.showAsyncV3("e", "rewarded_video");
        sdk.showBannerAsyncV3("f", "x:top:0");
        sdk.hideBannerAsyncV3("g");
        sdk.closeBannerAsyncV3("h");
        idle(100);
        for (String name : new String[]{"a", "b", "c"}) {
            assertEquals(Arrays.asList("error -4"), events(name));
        }
        for (String name : new String[]{"d", "e", "f", "g", "h"}) {
            assertEquals(Arrays.asList("error -5"), events(name));
        }

        // Four names of each kind are loaded one round at a time. The fourth answers -99, so each
        // kind holds three names, and the empty-unit failures above took no place.
        for (int i = 1; i <= 4; i++) {
            sdk.getInterstitialAdAsyncV3("in" + i, UNIT);
            sdk.getRewardedVideoAsyncV3("rw" + i, UNIT);
            sdk.getBannerAsyncV3("ba" + i, UNIT);
            idle(100);
        }
        for (String kind : new String[]{"in", "rw", "ba"}) {
            assertEquals(Arrays.asList("loaded"), events(kind + "3"));
            assertEquals(Arrays.asList("error -99"), events(kind + "4"));
        }
    }

    @Test
    public void v3LoadBeforeAdsInitializedFailsAfterFiveSeconds() {
        // Start as the app does, but run its tasks one at a time and stop right after the one
        // that builds the SDK (1500 ms), before MobileAds' posted answer has run.
        ShadowLog.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        while (webView() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The SDK is taken from the WebView's interfaces under the configured name, as the page
        // would see it.
        sdk = (Play68SdkManager) shadowOf(webView()).getJavascriptInterface(
                activity.getString(R.string.javascript_interface_name));

        sdk.getInterstitialAdAsyncV3("early", UNIT);
        // At 4900 ms there is no answer yet; the next 100 ms crosses the five-second limit and
        // brings -22.
        idle(4900);
        assertEquals(new ArrayList<String>(), events("early"));
        idle(100);
        assertEquals(Arrays.asList("error -22"), events("early"));

        // After the timeout, the same name can be loaded again and now succeeds.
        sdk.getInterstitialAdAsyncV3("early", UNIT);
        idle(100);
        assertEquals(Arrays.asList("error -22", "loaded"), events("early"));
    }
}
