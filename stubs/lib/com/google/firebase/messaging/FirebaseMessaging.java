// Stand-in for Firebase Cloud Messaging's client (a device push service): hands out this install's push token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return true;
    }

    /** The push token of this install, already complete. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
