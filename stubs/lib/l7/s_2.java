// Stand-in for the shrinker-renamed Crashlytics job that writes the user data of a crash report.
package l7;

import android.util.Log;

import java.util.concurrent.Callable;

public final class s_2 implements Callable<Void> {
    private final h7.b_2.UserMetadata metadata;

    public s_2(h7.b_2.Controller controller, h7.b_2.UserMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public Void call() {
        Log.d("FirebaseCrashlytics", "user " + metadata.a);
        return null;
    }
}
