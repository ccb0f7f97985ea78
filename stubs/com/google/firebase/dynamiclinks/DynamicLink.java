package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase's dynamic link builder: a short link under the domain prefix for the
 * link set; the task fails when the prefix or the link is not an http(s) address.
 */
public class DynamicLink {
    public static class Builder {
        private Uri mLink;
        private String mDomainUriPrefix;

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String prefix = mDomainUriPrefix == null ? "" : mDomainUriPrefix.replaceAll("/+$", "");
            if (!isWebAddress(Uri.parse(prefix))) {
                return new Task<ShortDynamicLink>(null, new IllegalArgumentException("bad domain prefix: " + mDomainUriPrefix));
            }
            if (mLink == null || !isWebAddress(mLink)) {
                return new Task<ShortDynamicLink>(null, new IllegalArgumentException("bad link: " + mLink));
            }
            String shortLink = FirebaseDynamicLinks.shorten(prefix, mLink.toString());
            return new Task<ShortDynamicLink>(new ShortDynamicLink(Uri.parse(shortLink)), null);
        }

        private static boolean isWebAddress(Uri uri) {
            return ("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                    && uri.getHost() != null && !uri.getHost().isEmpty();
        }
    }
}
