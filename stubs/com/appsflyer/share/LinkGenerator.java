package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.CreateOneLinkHttpTask;

/**
 * Stand-in for AppsFlyer's invite link generator: builds the OneLink invite link from the
 * one-link id, channel, campaign and referrer customer id set on it, and answers on the main
 * looper; without a dev key or one-link id it answers an error.
 */
public class LinkGenerator {
    private static final String ONE_LINK_BASE = "https://app.onelink.me/";

    private final String mDevKey;
    private final String mOneLinkId;
    private String mChannel;
    private String mCampaign;
    private String mReferrerCustomerId;

    LinkGenerator(String devKey, String oneLinkId) {
        mDevKey = devKey;
        mOneLinkId = oneLinkId;
    }

    public LinkGenerator setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public LinkGenerator setCampaign(String campaign) {
        mCampaign = campaign;
        return this;
    }

    public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        mReferrerCustomerId = referrerCustomerId;
        return this;
    }

    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        final String error;
        final String link;
        if (TextUtils.isEmpty(mDevKey)) {
            error = "dev key is not set";
            link = null;
        } else if (TextUtils.isEmpty(mOneLinkId)) {
            error = "one-link id is not set";
            link = null;
        } else {
            // The link is built locally from the fields set here, whereas AppsFlyer's generator
            // asks its OneLink service for the link over the network.
            Uri.Builder builder = Uri.parse(ONE_LINK_BASE).buildUpon().appendPath(mOneLinkId);
            builder.appendQueryParameter("pid", "af_app_invites");
            appendIfSet(builder, "af_channel", mChannel);
            appendIfSet(builder, "c", mCampaign);
            appendIfSet(builder, "af_referrer_customer_id", mReferrerCustomerId);
            error = null;
            link = builder.build().toString();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResponse(link);
                } else {
                    listener.onResponseError(error);
                }
            }
        });
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }
}
