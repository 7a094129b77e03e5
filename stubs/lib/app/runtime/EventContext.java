// Stands in for DataTransport's TransportContext.
package app.runtime;

public class EventContext {
}
