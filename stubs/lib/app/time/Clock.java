// Stands in for DataTransport's runtime.time.Clock.
package app.time;

public interface Clock {
}
