/*
 * Drives the SDK's login flow against a Play68Backend, covering Google sign-in, the retry/guest
 * dialog, guest and debug modes, upgrade checks, LoginActivity's Google and Facebook buttons, user
 * info, entry-point data and Facebook friends. Each activity the SDK starts for a result is
 * captured with started(), and the test plays the other screen's part by handing a chosen result
 * to onActivityResult. Answers are read with callback(name, n), and dialogs with dialog(n).
 * GraphRequest, InstallReferrerClient, AppsFlyerLib and Play68SdkManager.entryPointData are
 * static, so setUp and tearDown reset them to stop tests leaking into each other.
 */
package com.seldalia.play68appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.seldalia.play68appsdk.Lib.UserInfoCache;
import com.seldalia.play68appsdk.service.Play68FirebaseMessagingService;
import com.seldalia.play68appsdk.service.Play68Request;
import com.seldalia.smashwarriors.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import play68backend.Play68Backend;

/** startLogin, LoginActivity, the user calls and Facebook friends, against the backend stand-in. */
public class LoginTest extends AppTestBase {
    private Play68Backend backend;

    @Before
    public void setUp() throws Exception {
        GraphRequest.reset();
        // entryPointData is a static field and survives from one test to the next, so it is
        // cleared before the app starts.
        Play68SdkManager.entryPointData = "";
        backend = Play68Backend.start(0);
        startApp();
        Play68Request.setBaseUrl(backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
        // userCalls changes the install referrer and the AppsFlyer conversion data, so both are
        // set back for later tests.
        InstallReferrerClient.setReferrer("utm_source=google-play&utm_medium=organic");
        AppsFlyerLib.setConversionData(null);
    }

    @Test
    public void startLoginSignsInWithGoogleThenAnswersFromCache() throws Exception {
        sdk.startLogin("login");
        IntentForResult signIn = started(activity);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // The sign-in screen answers with account g1 and ID token tok.
        activity.onActivityResult(signIn.requestCode, Activity.RESULT_OK, account("g1", "tok"));
        JSONObject result = callback("login", 1);
        assertEquals(0, result.getInt("code"));
        // The callback carries the backend's user id p68_1, while getUserInfo on the next line
        // reports the Google id g1.
        assertEquals("p68_1 Ann http://p/g1", user(result.getJSONObject("data")));
        assertEquals("g1 Ann http://p/g1", user(new JSONObject(sdk.getUserInfo())));
        // The user sign is the ID token prefixed with "GP:".
        assertEquals("GP:tok", sdk.getUserSign());
        assertEquals("g1", UserInfoCache.load().get("id"));
        // The Firebase messaging token reaches the backend asynchronously and is stored there
        // under the Google id.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Play68FirebaseMessagingService.serviceToken.equals(backend.tokens().get("g1"));
            }
        }));

        sdk.startLogin("again");
        // A second login is answered from the cached user, and no sign-in activity is started for
        // it.
        assertEquals("p68_1 Ann http://p/g1", user(callback("again", 1).getJSONObject("data")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledSignInOffersRetryAndGuest() throws Exception {
        sdk.startLogin("login");
        // A cancel with null data opens dialog 1; its "Retry Login" button shows the cancel toast
        // and starts sign-in again.
        activity.onActivityResult(started(activity).requestCode, Activity.RESULT_CANCELED, null);
        click(dialog(1), "Retry Login");
        assertEquals(activity.getString(R.string.user_cancel_login), ShadowToast.getTextOfLatestToast());
        // The second cancel carries an empty Intent rather than null and leads to dialog 2, where
        // "Guest" is chosen.
        activity.onActivityResult(started(activity).requestCode, Activity.RESULT_CANCELED, new Intent());
        click(dialog(2), "Guest");
        String id = sdk.getDeviceId();
        // A guest user gets the backend id, the device id as its name and an empty photo.
        assertEquals("p68_1 " + id + " ", user(callback("login", 1).getJSONObject("data")));
    }

    @Test
    public void guestModesAndUnionError() throws Exception {
        String id = sdk.getDeviceId();
        sdk.setOnlyGuest(true);
        backend.setUnionError(7, "account banned");
        sdk.startLogin("guest");
        // The backend's union error message is shown in a dialog, only one dialog opens, and no
        // callback is answered.
        assertTrue(texts(dialog(1)).contains("|account banned|"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(callbacks("guest").isEmpty());

        sdk.startLogin("guest");
        // The second guest login succeeds with no change to the backend, so the error set above
        // hit only the first attempt.
        assertEquals("p68_1 " + id + " ", user(callback("guest", 1).getJSONObject("data")));
        sdk.setDebugMode(true);
        sdk.startLogin("debug");
        // In debug mode both the id and the name are the device id, and no backend id is used.
        assertEquals(id + " " + id + " ", user(callback("debug", 1).getJSONObject("data")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void upgradeCheckShowsDialogs() throws Exception {
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // The forced-upgrade dialog's expected texts: title, forced message and a single Update
        // button.
        String force = "|" + activity.getString(R.string.new_version_title) + "|"
                + activity.getString(R.string.new_version_msg_force) + "|Update|";
        backend.setLatestVersion(version + 1, true);
        sdk.startLogin("login");
        assertEquals(force, texts(dialog(1)));
        backend.setLatestVersion(version + 1, false);
        sdk.startLogin("login");
        // An optional upgrade offers Later and Update and still goes on to Google sign-in.
        assertTrue(texts(dialog(2)).endsWith("|Later|Update|"));
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started(activity).intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        sdk.setCheckUpgradeVersion(2);
        backend.setLatestVersion(version + 1, true);
        sdk.startLogin("login");
        assertEquals(force, texts(dialog(3)));
        backend.stop();
        sdk.startLogin("login");
        // With the backend down, the network-check message is shown and no sign-in starts.
        assertTrue(texts(dialog(4)).contains(activity.getString(R.string.network_check_message)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginActivityButtonsReturnTheUser() throws Exception {
        GraphRequest.putProfile("f1", "Fay", "http://p/f1");
        // With new login on, startLogin opens LoginActivity instead of Google sign-in directly.
        sdk.setNewLogin(true);
        sdk.startLogin("login");
        IntentForResult open = started(activity);
        assertEquals(LoginActivity.class.getName(), open.intent.getComponent().getClassName());
        activity.onActivityResult(open.requestCode, Activity.RESULT_CANCELED, null);
        // After LoginActivity is cancelled, the SDK opens it again; the idle lets that second
        // start happen.
        idle(800);
        open = started(activity);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open.intent).setup().get();
        Play68Request.setBaseUrl(backend.url());
        login.findViewById(R.id.gp_login).performClick();
        // The Google button's sign-in answers account g2 with no ID token.
        login.onActivityResult(started(login).requestCode, Activity.RESULT_OK, account("g2", null));
        // LoginActivity's result code and Intent are forwarded unchanged to the main activity, as
        // the system would do.
        activity.onActivityResult(open.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("p68_1 Ann http://p/g2", user(callback("login", 1).getJSONObject("data")));

        // Clearing the saved user makes the next startLogin go through LoginActivity again instead
        // of answering from the cache.
        UserInfoCache.save(null);
        sdk.startLogin("fb");
        open = started(activity);
        login = Robolectric.buildActivity(LoginActivity.class, open.intent).setup().get();
        Play68Request.setBaseUrl(backend.url());
        login.findViewById(R.id.fb_login).performClick();
        login.onActivityResult(started(login).requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_USER_ID, "f1"));
        idle(0);
        // A Facebook login ends LoginActivity with result code 1018, which the main activity
        // receives as is.
        assertEquals(1018, shadowOf(login).getResultCode());
        activity.onActivityResult(open.requestCode, 1018, shadowOf(login).getResultIntent());
        // The Facebook user becomes the backend's second user, p68_2, with the name and photo of
        // its graph profile.
        assertEquals("p68_2 Fay http://p/f1", user(callback("fb", 1).getJSONObject("data")));
    }

    @Test
    public void userCalls() throws Exception {
        String id = sdk.getDeviceId();
        // Before any login, getUserInfo uses the device id as both id and name, and the sign and
        // entry point are empty.
        assertEquals(id + " " + id + " ", user(new JSONObject(sdk.getUserInfo())));
        assertEquals("", sdk.getUserSign());
        assertEquals("", sdk.getEntryPointData());
        InstallReferrerClient.setReferrer("utm_source=play68.com&utm_content=friend42");
        // The app is started again so it reads the new install referrer; the device id must
        // survive the restart.
        startApp();
        assertEquals(id, sdk.getDeviceId());
        // utm_content of the install referrer becomes the entry-point data.
        assertEquals("friend42", sdk.getEntryPointData());
        AppsFlyerLib.setConversionData(Collections.<String, Object>singletonMap("af_referrer_customer_id", "cust9"));
        // AppsFlyer conversion data carrying af_referrer_customer_id replaces the referrer's
        // entry-point data once its callback has run.
        sdk.initAppFlyer("dev-key", "", "");
        idle(0);
        assertEquals("cust9", sdk.getEntryPointData());
    }

    @Test
    public void getConnectedPlayersListsFacebookFriends() throws Exception {
        GraphRequest.putProfile("f1", "Fay", "http://p/f1");
        GraphRequest.putProfile("f2", "Gil", "http://p/f2");
        GraphRequest.addFriend("f1", "f2");
        sdk.getConnectedPlayers("friends");
        activity.onActivityResult(started(activity).requestCode, Activity.RESULT_CANCELED, null);
        // Cancelling the Facebook login answers code -1.
        assertEquals(-1, callback("friends", 1).getInt("code"));

        sdk.getConnectedPlayers("friends");
        activity.onActivityResult(started(activity).requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t").putExtra(LoginManager.EXTRA_USER_ID, "f1"));
        JSONObject data = callback("friends", 2).getJSONObject("data");
        // The answer holds the logged-in user's Facebook id and the friends list without that
        // user.
        assertEquals("f1", data.getString("fb_id"));
        assertEquals(1, data.getJSONArray("list").length());
        // A friend's photo is the graph picture URL for the friend's id, not the photo stored in
        // its profile.
        assertEquals("f2 Gil https://graph.facebook.com/f2/picture?type=large",
                user(data.getJSONArray("list").getJSONObject(0)));

        // The token is cached now, so no login screen opens and a forwarded result is ignored;
        // a friends request that fails (the user left the graph) answers an empty list.
        idle(0);
        sdk.getConnectedPlayers("cached");
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // Runs one pending main-thread task before the graph data is cleared on the next line.
        shadowOf(Looper.getMainLooper()).runOneTask();
        GraphRequest.reset();
        assertEquals(0, callback("cached", 1).getJSONObject("data").getJSONArray("list").length());
    }

    /** The sign-in screen's answer: an account named Ann, with an ID token when one is given. */
    private static Intent account(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "http://p/" + id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    private static String user(JSONObject user) throws Exception {
        return user.getString("id") + " " + user.getString("name") + " " + user.getString("photo");
    }

    private static IntentForResult started(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable pass the found Intent out.
        final IntentForResult[] next = new IntentForResult[1];
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivityForResult removes what it returns, so each call to
                // started() yields the next activity started for a result.
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                return next[0] != null;
            }
        }));
        return next[0];
    }

    private static JSONObject callback(final String name, final int n) throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return callbacks(name).size() >= n;
            }
        }));
        // n counts from 1, so the nth answer is at index n - 1.
        return new JSONObject(callbacks(name).get(n - 1));
    }

    private static Dialog dialog(final int n) throws Exception {
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() >= n;
            }
        }));
        // Counts every dialog shown in the test, including dismissed ones, so dialog(2) is the
        // second one ever shown.
        return ShadowDialog.getShownDialogs().get(n - 1);
    }

    /** The texts of the dialog's visible views, each followed by "|". */
    private static String texts(Dialog dialog) {
        // The string starts with "|" and each text adds itself plus "|", for example title T,
        // message M and button Update give "|T|M|Update|".
        return texts(dialog.getWindow().getDecorView(), new StringBuilder("|")).toString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Buttons are TextViews, so button labels appear in the string in layout order.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static void click(Dialog dialog, String text) {
        View button = viewWithText(dialog, text);
        // Fails the test if the dialog has no view with that text, instead of throwing on the
        // click.
        assertNotNull(button);
        button.performClick();
    }
}
