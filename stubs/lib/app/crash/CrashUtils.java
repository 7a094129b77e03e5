// Stands in for Crashlytics' internal Utils (shared executor).
package app.crash;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CrashUtils {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CrashUtils() {
    }
}
