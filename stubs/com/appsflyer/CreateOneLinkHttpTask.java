package com.appsflyer;

/**
 * Stand-in for AppsFlyer's OneLink task; only its listener, which LinkGenerator answers, is used.
 */
public class CreateOneLinkHttpTask {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
