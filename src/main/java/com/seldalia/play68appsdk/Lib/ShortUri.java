/*
 * Asks Firebase Dynamic Links to shorten a long link under the configured domain prefix, and
 * reports a link string to the callback when the task completes. The prefix and the callback are
 * fixed per instance, so one instance can shorten several links in turn.
 */
package com.seldalia.play68appsdk.Lib;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

/**
 * Makes a short Firebase Dynamic Link under the given prefix; the callback gets the short link,
 * or the long one when the link service fails.
 */
public class ShortUri {
    private Activity mActivity;
    private String mPrefix;
    private Callback mCallback;

    public interface Callback {
        void onComplete(String uri);
    }

    public ShortUri(Activity activity, String prefix, Callback callback) {
        mActivity = activity;
        mPrefix = prefix;
        mCallback = callback;
    }

    public void getShortUri(final String longUri) {
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(longUri))
                .setDomainUriPrefix(mPrefix)
                .buildShortDynamicLink()
                .addOnCompleteListener(mActivity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            mCallback.onComplete(task.getResult().getShortLink().toString());
                        } else {
                            Util.error("short link failed: " + task.getException());
                            // The long link is passed on unchanged, so callers still get a usable
                            // link on failure.
                            mCallback.onComplete(longUri);
                        }
                    }
                });
    }
}
