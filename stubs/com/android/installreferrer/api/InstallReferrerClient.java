package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for the Play Install Referrer client: connects OK (answered on the main looper) and
 * gives the referrer string set with setReferrer, by default one without utm_content.
 */
public class InstallReferrerClient {
    private static String sReferrer = "utm_source=google-play&utm_medium=organic";

    private boolean mConnected = false;

    public static void setReferrer(String referrer) {
        sReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!mConnected) {
            // Being not connected throws RemoteException in this stub; the Play Install Referrer
            // client throws IllegalStateException instead.
            throw new RemoteException("not connected");
        }
        return new ReferrerDetails(sReferrer);
    }

    public void endConnection() {
        mConnected = false;
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
    }
}
