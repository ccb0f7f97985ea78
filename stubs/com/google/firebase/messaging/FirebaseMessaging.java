package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging: one token per install (this process), made when first
 * asked, and the set of topics subscribed to.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public static final Set<String> TOPICS = new LinkedHashSet<>();
    private String mToken;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        TOPICS.add(topic);
        return new Task<Void>(null, null);
    }

    public synchronized Task<String> getToken() {
        if (mToken == null) mToken = UUID.randomUUID().toString();
        return new Task<String>(mToken, null);
    }
}
