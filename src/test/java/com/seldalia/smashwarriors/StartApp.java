package com.seldalia.smashwarriors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.seldalia.play68appsdk.service.Play68Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.URI;

import play68backend.Play68Backend;

/**
 * Starts the app as on a device: MainActivity under Robolectric (the Android host here), with the
 * backend stand-in on the port of R.string.play68_api_url (another free port when that is taken).
 * The game's first calls are made as its page would make them, and everything is printed.
 * Run: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Play68Backend backend;
        try {
            backend = Play68Backend.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.play68_api_url)).getPort());
        } catch (IOException e) {
            backend = Play68Backend.start(0);
        }
        try {
            startApp();
            Play68Request.setBaseUrl(backend.url());
            System.out.println("backend:   " + backend.url());
            System.out.println("loaded:    " + shadowOf(webView()).getLastLoadedUrl());
            System.out.println("interface: " + activity.getString(R.string.javascript_interface_name)
                    + " -> " + sdk.getClass().getName() + ", ads " + sdk.isSupportAd());

            sdk.onReady("onBillingReady");
            sdk.startLogin("onLogin");
            final ShadowActivity host = shadowOf((Activity) activity);
            waitFor(() -> host.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult signIn = host.getNextStartedActivityForResult();
            System.out.println("started:   " + signIn.intent.getAction());
            // The player signs in on the Google screen.
            activity.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
                    .putExtra(GoogleSignIn.EXTRA_ID, "1001").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Player"));
            waitFor(() -> lastCallback("onLogin") != null);
            for (String script : scripts()) {
                System.out.println("called back: " + script);
            }
        } finally {
            backend.stop();
        }
    }
}
