// Stand-in for the shrinker-renamed Firebase Crashlytics entry point (a crash-reporting service, not rebuilt): keeps the user id and logs locally.
package h7;

import android.util.Log;

import java.util.concurrent.Callable;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();
    public final Core a = new Core();

    public static b_2 a() {
        return INSTANCE;
    }

    /** Adds a line to the crash log. */
    public void b(String message) {
        Log.d("FirebaseCrashlytics", message);
    }

    public static final class Core {
        public final Controller f = new Controller();
    }

    public static final class Controller {
        public final UserMetadata d = new UserMetadata();
        public final Worker e = new Worker();
    }

    public static final class UserMetadata {
        public String a;
    }

    /** Runs the crash reporter's background jobs. */
    public static final class Worker {
        public void b(Callable<?> job) {
            try {
                job.call();
            } catch (Exception e) {
                Log.w("FirebaseCrashlytics", e);
            }
        }
    }
}
