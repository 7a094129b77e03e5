// Stands in for DataTransport's persistence.EventStore.
package app.persistence;

import app.runtime.EventContext;

public interface EventStore {
    int cleanUp();

    Iterable<EventContext> loadContexts();
}
