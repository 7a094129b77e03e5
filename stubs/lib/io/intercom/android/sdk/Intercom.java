// Stand-in for the Intercom in-app messaging SDK (a support-chat service, not rebuilt): keeps whether it is set up.
package io.intercom.android.sdk;

import android.app.Application;

public final class Intercom {
    private static final Intercom CLIENT = new Intercom();
    private static String appId;

    public static void initialize(Application application, String apiKey, String appId) {
        Intercom.appId = appId;
    }

    public static Intercom client() {
        return CLIENT;
    }

    /** Ends the signed-in user's chat session. */
    public void logout() {
        appId = null;
    }
}
