// Stand-in for the shrinker-renamed io.reactivex.ObservableOnSubscribe: implementors write a(e_2), RxJava calls subscribe.
package fa;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public interface f_2<T> extends ObservableOnSubscribe<T> {
    /** subscribe, under its shrunk name; the emitter is always an oa.b_2.a_2. */
    void a(e_2<T> emitter) throws Exception;

    @Override
    default void subscribe(ObservableEmitter<T> emitter) throws Exception {
        a(emitter instanceof oa.b_2.a_2 ? (oa.b_2.a_2<T>) emitter : new oa.b_2.a_2<>(emitter));
    }
}
