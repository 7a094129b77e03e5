// Stands in for Firebase's components.ComponentContainer.
package app.components;

public interface Container {
    Object get(Class<?> type);
}
