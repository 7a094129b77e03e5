// Stand-in for the shrinker-renamed androidx.lifecycle.Observer: implementors write a(T), LiveData calls onChanged.
package s0;

import androidx.lifecycle.Observer;

public interface p_2<T> extends Observer<T> {
    void a(T value);

    @Override default void onChanged(T value) { a(value); }
}
