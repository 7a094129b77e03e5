// Stand-in for the Intercom SDK's push client (a support-chat service, not rebuilt): recognises its own pushes.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {

    public void sendTokenToIntercom(Application application, String token) {
    }

    /** Intercom's pushes name it as their receiver. */
    public boolean isIntercomPush(Map<String, String> data) {
        return "intercom_sdk".equals(data.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> data) {
    }
}
