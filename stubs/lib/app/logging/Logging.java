// Stands in for DataTransport's runtime.logging.Logging.
package app.logging;

import android.util.Log;

public final class Logging {
    private Logging() {
    }

    private static String tag(String tag) {
        return "TRuntime." + tag;
    }

    public static void debug(String tag, String message) {
        if (Log.isLoggable(tag(tag), Log.DEBUG)) {
            Log.d(tag(tag), message);
        }
    }

    public static void debugFormatted(String tag, String format, Object arg) {
        if (Log.isLoggable(tag(tag), Log.DEBUG)) {
            Log.d(tag(tag), String.format(format, arg));
        }
    }

    public static void error(String tag, String message, Throwable e) {
        if (Log.isLoggable(tag(tag), Log.ERROR)) {
            Log.e(tag(tag), message, e);
        }
    }
}
