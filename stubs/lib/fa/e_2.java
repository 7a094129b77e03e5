// Stand-in for the shrinker-renamed io.reactivex.ObservableEmitter: the real interface plus its shrunk names.
package fa;

import io.reactivex.ObservableEmitter;

public interface e_2<T> extends ObservableEmitter<T> {
    /** isDisposed. */
    default boolean b() { return isDisposed(); }
    /** onComplete. */
    default void c() { onComplete(); }
    /** onError. */
    default void d(Throwable error) { onError(error); }
    /** onNext. */
    default void f(T value) { onNext(value); }
}
