// Stand-in for the shrinker-renamed androidx.lifecycle.ViewModelProvider: a(cls) = get(cls).
package app.core;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class t_2 extends ViewModelProvider {
    public t_2(ViewModelStoreOwner owner) { super(owner); }

    /** get. */
    public <T extends ViewModel> T a(Class<T> modelClass) { return get(modelClass); }
}
