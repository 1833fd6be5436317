// Stand-in for Firebase Cloud Messaging, which needs Google's servers: a token made once for the process
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.Executor;

import unnamed.AppInstance;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public final Executor executor = Runnable::run;
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance(final AppInstance app) {
        return INSTANCE;
    }

    public String getToken() {
        return this.token;
    }
}
