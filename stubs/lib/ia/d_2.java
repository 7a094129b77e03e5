// Stand-in for the shrinker-renamed io.reactivex.functions.Function: implementors write a(T), RxJava calls apply.
package ia;

import io.reactivex.functions.Function;

public interface d_2<T, R> extends Function<T, R> {
    R a(T value) throws Exception;

    @Override default R apply(T value) throws Exception { return a(value); }
}
