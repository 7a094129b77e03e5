// Stands in for Crashlytics report persistence's per-session file name filter.
package app.reports;

import java.io.File;
import java.io.FilenameFilter;

public class SessionFilter implements FilenameFilter {
    public final String sessionId;

    public SessionFilter(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(sessionId);
    }
}
