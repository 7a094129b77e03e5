// Stands in for DataTransport's jobscheduling.WorkScheduler.
package app.scheduling;

import app.runtime.EventContext;

public interface WorkScheduler {
    void schedule(EventContext context, int attemptNumber);
}
