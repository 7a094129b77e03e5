// Stand-in for the shrinker-renamed remote-config-ktx holder: b(Firebase) is Firebase.remoteConfig.
package q8;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class a_2 {
    public static FirebaseRemoteConfig b(Firebase firebase) {
        return FirebaseRemoteConfig.getInstance();
    }
}
