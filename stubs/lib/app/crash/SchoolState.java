// Stands in for a shrunk Crashlytics internal type that Dispatcher only holds (kind 19).
package app.crash;

public interface SchoolState {
}
