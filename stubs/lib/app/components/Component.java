// Stands in for Firebase's components.Component and its Builder.
package app.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Component<T> {
    public final Class<T> providedInterface;
    public final List<Dependency> dependencies;
    public final int type;
    public final Factory factory;

    private Component(Class<T> providedInterface, List<Dependency> dependencies, int type, Factory factory) {
        this.providedInterface = providedInterface;
        this.dependencies = dependencies;
        this.type = type;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<>(anInterface);
    }

    public static final class Builder<T> {
        public final Class<T> providedInterface;
        public final List<Dependency> dependencies = new ArrayList<>();
        public int type;
        public Factory factory;

        Builder(Class<T> providedInterface) {
            this.providedInterface = providedInterface;
        }

        /**
         * Unlike Firebase's Builder.add, this stub neither rejects a null dependency nor one on an
         * interface the component itself provides.
         */
        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(providedInterface, Collections.unmodifiableList(new ArrayList<>(dependencies)), type, factory);
        }
    }
}
