// Stands in for Bugfender's internal issue record.
package app.model;

public class Issue {
}
