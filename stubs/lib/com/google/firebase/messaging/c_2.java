// Stands in for firebase-messaging's shrunk TopicsSubscriber (h = its TopicsStore, g = syncScheduledOrRunning / syncWithDelaySecondsInternal).
package com.google.firebase.messaging;

public class c_2 {
    public final Store h = new Store();
    public boolean g;

    public synchronized void g(long delaySeconds) {
        g = true;
    }

    /** Stands in for the shrunk TopicsStore: a() = next pending topic operation, or null. */
    public static class Store {
        public Object a() {
            return null;
        }
    }
}
