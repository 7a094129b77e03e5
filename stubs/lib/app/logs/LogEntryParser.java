// Stands in for Bugfender's internal log line parser.
package app.logs;

import app.model.LogEntry;

public interface LogEntryParser {
    LogEntry parse(String line);
}
