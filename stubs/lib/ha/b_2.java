// Stand-in for the shrinker-renamed io.reactivex.disposables.Disposable: the real interface plus a() / b().
package ha;

import io.reactivex.disposables.Disposable;

public interface b_2 extends Disposable {
    /** dispose. */
    default void a() { dispose(); }
    /** isDisposed. */
    default boolean b() { return isDisposed(); }

    /** Views a real Disposable as a b_2. */
    static b_2 of(Disposable d) {
        if (d instanceof b_2) return (b_2) d;
        return new b_2() {
            @Override public void dispose() { d.dispose(); }
            @Override public boolean isDisposed() { return d.isDisposed(); }
        };
    }
}
