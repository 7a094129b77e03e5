// Stand-in for the shrinker-renamed io.reactivex.functions.Consumer: implementors write a(T), RxJava calls accept.
package ia;

import io.reactivex.functions.Consumer;

public interface b_2<T> extends Consumer<T> {
    void a(T value) throws Exception;

    @Override default void accept(T value) throws Exception { a(value); }
}
