/*
 * Builds component definitions that register DataStorageHelper and produce a NamedValue: one holds
 * a fixed pair of strings, the other pairs a name with a string resolved from the container's
 * Context each time the component is created.
 */
package app.util;

import android.content.Context;

import app.components.Component;
import app.components.Dependency;
import app.components.ValueFactory;

public class Components {

    public interface NameProvider<T> {
        String resolve(T t);
    }

    public static Component<?> createNameComponent(String str, String str2) {
        NamedValue namedValue = new NamedValue(str, str2);
        Component.Builder builder = Component.builder(DataStorageHelper.class);
        builder.type = 1;
        builder.factory = new ValueFactory(namedValue, 1);
        return builder.build();
    }

    public static Component<?> createComponent(String str, NameProvider<Context> nameProvider) {
        Component.Builder builder = Component.builder(DataStorageHelper.class);
        builder.type = 1;
        // Declaring the Context dependency is what lets NameComponent fetch a Context from the
        // container in create.
        builder.add(new Dependency(Context.class, 1, 0));
        builder.factory = new NameComponent(str, nameProvider);
        return builder.build();
    }
}
