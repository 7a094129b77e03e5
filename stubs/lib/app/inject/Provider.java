// Stands in for javax.inject.Provider as used by DataTransport's generated factories.
package app.inject;

public interface Provider<T> extends javax.inject.Provider<T> {
}
