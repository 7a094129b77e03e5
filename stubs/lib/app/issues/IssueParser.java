// Stands in for Bugfender's internal issue line parser.
package app.issues;

import app.model.Issue;

public interface IssueParser {
    Issue parse(String line);
}
