/*
 * Factory behind Components.createComponent: each create call fetches the Context from the
 * container and pairs the stored name with what the provider resolves from that Context.
 */
package app.util;

import android.content.Context;

import app.components.Container;
import app.components.Factory;

public final class NameComponent implements Factory {
    public final String name;
    public final Components.NameProvider provider;

    public NameComponent(String str, Components.NameProvider nameProvider) {
        this.name = str;
        this.provider = nameProvider;
    }

    @Override // Factory
    public Object create(Container container) {
        return new NamedValue(this.name, this.provider.resolve((Context) container.get(Context.class)));
    }
}
