/*
 * Hosts the game screen: shortly after creation it builds and configures the SDK manager, which
 * loads the web view and starts analytics and ads. Lifecycle callbacks, activity results,
 * permission results and key presses are then passed on to the manager once it exists. A custom
 * event handler sends the manager's log events to the Facebook app events logger, turning numeric
 * values into valued events.
 */
package com.seldalia.smashwarriors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.facebook.appevents.AppEventsLogger;
import com.seldalia.play68appsdk.Lib.Util;
import com.seldalia.play68appsdk.Play68SdkManager;
import com.seldalia.play68appsdk.Upgrade.CheckAssets;

public class MainActivity extends Activity {
    private Play68SdkManager mPlay68SdkManager;
    /**
     * Created in initFbLog and used by the event handler installed there.
     */
    private AppEventsLogger mAppEventsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initSdk runs 1500 ms after onCreate, unless the activity is destroyed by then. Until then
        // the manager is null, and every forwarding method skips it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) initSdk(null);
            }
        }, 1500);

    }

    private void checkAssets() {
        // When the asset check finishes, its URL is passed to initSdk on the UI thread, because
        // initSdk builds the web view.
        new CheckAssets(this, new CheckAssets.FinishHandler() {
            @Override
            public void onCheckFinished(final String jsUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSdk(jsUrl);
                    }
                });
            }
        }).doCheck();
    }

    private void initSdk(String jsUrl) {
        // The manager has to exist before initFbLog, which returns without doing anything while it
        // is null.
        mPlay68SdkManager = new Play68SdkManager(this, null);

        initFbLog();

        mPlay68SdkManager.setLoginGuest(true);
        mPlay68SdkManager.setDebugMode(false);
        mPlay68SdkManager.setEnableUnionUser(true);
        mPlay68SdkManager.setEnableCacheJob(false);// is enable cache schedule job
        mPlay68SdkManager.setEnableCheckUpgrade(true);// is enable to check upgrade the apk
        mPlay68SdkManager.setCheckUpgradeVersion(1);
        mPlay68SdkManager.setShortUriPrefix(getString(R.string.short_uri_prefix));

        // With a null URL the manager keeps its own load URL.
        if(jsUrl != null) {
            mPlay68SdkManager.setLoadUrl(jsUrl);
        }

        // All the settings above are applied before the web view is loaded.
        mPlay68SdkManager.loadWebView(new Play68SdkManager.JavascriptJavaBridge() {
            @Override
            public void evalString(String js) {
                // Each script string from the page is logged and then handed straight back to the
                // manager through webViewCallback.
                Util.log("script: " + js);
                mPlay68SdkManager.webViewCallback(js);
            }
        });

        mPlay68SdkManager.initFirebaseAnalytics();

        // GameAnalytics and AppsFlyer start only when their key resource is not empty.
        if (!getString(R.string.ga_game_key).equals("")) {
            mPlay68SdkManager.initGameAnalytics(getString(R.string.ga_game_key), getString(R.string.ga_game_secret));
        }

        if (!getString(R.string.app_flyer_dev_key).equals("")) {
            mPlay68SdkManager.initAppFlyer(getString(R.string.app_flyer_dev_key), getString(R.string.app_flyer_pk), getString(R.string.app_flyer_oneid));
        }

        // The two placement IDs are passed in this fixed order.
        String[] vungleIds = new String[]{getString(R.string.vungle_placements_id_1), getString(R.string.vungle_placements_id_2)};
        mPlay68SdkManager.initAdMobManager(getString(R.string.admob_app_id), vungleIds, getString(R.string.test_device_id));
    }

    private void initFbLog() {
        if(mPlay68SdkManager == null) {
            return;
        }

        mAppEventsLogger = AppEventsLogger.newLogger(this);
        mAppEventsLogger.logEvent("open");
        mPlay68SdkManager.setCustomLogEventHandler(new Play68SdkManager.CustomLogEventHandler() {
            @Override
            public void logEvent(String eventName, String value, String abTest) {
                Util.log("logEvent: " + eventName);
                // A null name is still recorded, as a placeholder event, and is not dropped.
                if(eventName == null) {
                    mAppEventsLogger.logEvent("null_event_name");
                    return;
                }

                try {
                    // Example: value "2.5" logs the event with 2.5; "abc" throws
                    // NumberFormatException, which is caught, so a plain event is logged below
                    // instead.
                    if (value != null && !value.equals("")) {
                        mAppEventsLogger.logEvent(eventName, Double.parseDouble(value));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mAppEventsLogger.logEvent(eventName);
            }
        });

        // Logged only after the handler is installed.
        mPlay68SdkManager.logEvent("play68_app_sdk_init", null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(mPlay68SdkManager != null) {
            mPlay68SdkManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result means the manager consumed the key; otherwise the default key handling
        // runs.
        if(mPlay68SdkManager != null && mPlay68SdkManager.twiceActionDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The SDK teardown runs after the activity's own onDestroy.
        if(mPlay68SdkManager != null) {
            mPlay68SdkManager.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mPlay68SdkManager != null) {
            mPlay68SdkManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mPlay68SdkManager != null) {
            mPlay68SdkManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mPlay68SdkManager != null) {
            mPlay68SdkManager.onResume();
        }
    }

}
