// Stand-in for the shrinker-renamed Bugfender remote-log facade (a logging service, not rebuilt): never set up here.
package v2;

public final class a_2 {
    /** Whether lines are also printed to logcat. */
    public static boolean c;
    public static final Remote b = new Remote();

    /** Whether the remote log was set up; this app never sets it up. */
    public static boolean a() {
        return false;
    }

    /** Builds, completes and sends one log line. */
    public static final class Remote {
        public Object e(g3.e_2.b_2 level, String tag, String message) {
            return level + "/" + tag + ": " + message;
        }

        public Object a(Object line) {
            return line;
        }

        public void c(Object line) {
        }
    }
}
