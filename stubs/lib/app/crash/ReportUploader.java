// Stands in for Crashlytics' SessionReportingCoordinator (holds the report persistence).
package app.crash;

import app.reports.ReportStore;

public class ReportUploader {
    public final ReportStore reportStore;

    public ReportUploader(ReportStore reportStore) {
        this.reportStore = reportStore;
    }
}
