// Stands in for Firebase's components.ComponentFactory.
package app.components;

public interface Factory {
    Object create(Container container);
}
