// Stands in for Bugfender's internal log record.
package app.model;

public class LogEntry {
}
