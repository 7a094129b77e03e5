// Stands in for DataTransport's SynchronizationGuard (Block = its CriticalSection).
package app.sync;

public interface SyncGuard {
    interface Block<T> {
        T execute();
    }
}
