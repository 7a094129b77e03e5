// Stands in for Crashlytics' CrashlyticsReportWithSessionId.
package app.crash;

public class QueuedReport {
    private final String sessionId;

    /**
     * Holds only a session id; the Crashlytics class also carries the report.
     */
    public QueuedReport(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
