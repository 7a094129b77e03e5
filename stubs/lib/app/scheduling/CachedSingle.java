// Stands in for DataTransport's WorkInitializer (event store + work scheduler).
package app.scheduling;

import app.persistence.EventStore;

public class CachedSingle {
    public final EventStore store;
    public final WorkScheduler scheduler;

    public CachedSingle(EventStore store, WorkScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
