// Stands in for a DataTransport SQLiteEventStore operation (Dispatcher only holds it).
package app.persistence;

public interface StoreOperation {
}
