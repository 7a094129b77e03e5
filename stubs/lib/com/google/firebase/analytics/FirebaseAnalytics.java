// Stand-in for Firebase Analytics (a tracking service): events go to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Event {
        public static final String LOGIN = "login";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String SCREEN_NAME = "screen_name";
    }

    /** The measurement client behind logEvent, under its shrunk name: zzg(name, params) logs an event. */
    public final class Client {
        public void zzg(String name, Bundle params) { logEvent(name, params); }
    }

    public final Client a = new Client();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "user " + id);
    }
}
