// Stands in for Crashlytics' AnalyticsEventLogger.
package analytics;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String name, Bundle params);
}
