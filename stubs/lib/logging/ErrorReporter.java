// Stands in for the library's internal error reporter that FileUtils reports write failures to.
package logging;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        Log.w("ErrorReporter", e);
    }
}
