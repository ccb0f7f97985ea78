package com.seldalia.play68appsdk.service;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seldalia.play68appsdk.Lib.Util;

/**
 * Push messages: subscribes to the topic of the player's country and keeps this install's token,
 * which the SDK saves to the backend for the user after login.
 */
public class Play68FirebaseMessagingService {
    public static String countryCode = "";
    public static String serviceToken = null;

    public static void init() {
        FirebaseMessaging.getInstance().subscribeToTopic(countryCode);
        try {
            serviceToken = FirebaseMessaging.getInstance().getToken().getResult(Exception.class);
        } catch (Exception e) {
            Util.error("firebase token failed: " + e);
        }
    }
}
