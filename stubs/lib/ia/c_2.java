// Stand-in for the shrinker-renamed io.reactivex.functions.Function3: implementors write a(t1, t2, t3), RxJava calls apply.
package ia;

import io.reactivex.functions.Function3;

public interface c_2<T1, T2, T3, R> extends Function3<T1, T2, T3, R> {
    R a(T1 t1, T2 t2, T3 t3) throws Exception;

    @Override default R apply(T1 t1, T2 t2, T3 t3) throws Exception { return a(t1, t2, t3); }
}
