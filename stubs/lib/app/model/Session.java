// Stands in for Bugfender's internal session record.
package app.model;

public class Session {
}
