/*
 * Builds one WebView in each loadWebView call, with JavaScript, DOM storage and file access on and
 * the given object exposed to page scripts, shows it as the activity's content and loads the URL.
 * setRefreshButton and setWebContentDebug only take effect if called before loadWebView, since the
 * flags are read there. webViewCallback, setKeepScreenOn and reload may be called from any thread
 * and post their work to the UI thread; the two that touch the view do nothing before loadWebView
 * or after destroy.
 */
package com.seldalia.play68appsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Holds the game's WebView: JavaScript on, the SDK object added under its name, set as the
 * content view. The debug flags are applied when the view is built.
 */
public class WebViewManager {
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Read once in loadWebView: false makes the WebView itself the content view, true wraps it in
     * a FrameLayout with a button.
     */
    private boolean mRefreshButton = false;
    private boolean mWebContentDebug = false;

    WebViewManager(Activity activity) {
        mActivity = activity;
    }

    void setRefreshButton(boolean show) {
        mRefreshButton = show;
    }

    void setWebContentDebug(boolean debug) {
        mWebContentDebug = debug;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    void loadWebView(Object jsObject, String name, String url) {
        // This switch is static, so it applies to every WebView in the process, not only the one
        // built next.
        WebView.setWebContentsDebuggingEnabled(mWebContentDebug);
        mWebView = new WebView(mActivity);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Without a client, link navigations would be handed to a browser; the plain client keeps
        // them in this view.
        mWebView.setWebViewClient(new WebViewClient());
        // Added before loadUrl so the object is present on the first page load.
        mWebView.addJavascriptInterface(jsObject, name);

        if (mRefreshButton) {
            FrameLayout layout = new FrameLayout(mActivity);
            layout.addView(mWebView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Button button = new Button(mActivity);
            button.setText(R.string.refresh);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
            // Added after the WebView so it is drawn over it, in the top end corner.
            layout.addView(button, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
            mActivity.setContentView(layout);
        } else {
            mActivity.setContentView(mWebView);
        }
        mWebView.loadUrl(url);
    }

    /**
     * Evaluates the script on the UI thread, whichever thread calls it.
     */
    void webViewCallback(final String js) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.evaluateJavascript(js, null);
                }
            }
        });
    }

    void setKeepScreenOn(final boolean keep) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keep) {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    void reload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
    }

    void destroy() {
        // Returns at once if loadWebView never ran or destroy already did.
        if (mWebView == null) return;
        // Detached first so the view has left the hierarchy before it is destroyed.
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        // Nulling the field makes runnables still queued by webViewCallback or reload skip the
        // view.
        mWebView = null;
    }
}
