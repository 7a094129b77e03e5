// Stand-in for the shrinker-renamed io.reactivex.Observable: a real Observable plus the shrunk statics/operators the app calls.
package fa;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public abstract class d_2<T> extends Observable<T> {

    /** Error (Observable.error). */
    public static <T> d_2<T> c(Throwable error) { return adapt(Observable.<T>error(error)); }

    /** fromArray: the app always passes one value (a list), so this emits that value once. */
    @SafeVarargs public static <T> d_2<T> e(T... items) { return adapt(Observable.fromArray(items)); }

    /** Observable.just. */
    public static <T> d_2<T> f(T item) { return adapt(Observable.just(item)); }

    /** doOnNext. */
    public final d_2<T> b(Consumer<? super T> onNext) { return adapt(doOnNext(onNext)); }

    /** flatMap. */
    public final <R> d_2<R> d(Function<? super T, ? extends ObservableSource<? extends R>> mapper) { return adapt(flatMap(mapper)); }

    /** map. */
    public final <R> d_2<R> g(Function<? super T, ? extends R> mapper) { return adapt(map(mapper)); }

    /** observeOn. */
    public final d_2<T> h(Scheduler scheduler) { return adapt(observeOn(scheduler)); }

    /** subscribeOn. */
    public final d_2<T> l(Scheduler scheduler) { return adapt(subscribeOn(scheduler)); }

    /** subscribe(onNext, onError, onComplete, onSubscribe). */
    public final ha.b_2 j(Consumer<? super T> onNext, Consumer<? super Throwable> onError, Action onComplete,
                          Consumer<? super Disposable> onSubscribe) {
        return ha.b_2.of(subscribe(onNext, onError, onComplete, onSubscribe));
    }

    /** Views any ObservableSource as a d_2 (the source itself when it already is one). */
    @SuppressWarnings("unchecked")
    public static <T> d_2<T> adapt(ObservableSource<? extends T> source) {
        if (source instanceof d_2) return (d_2<T>) source;
        return new d_2<T>() {
            @Override protected void subscribeActual(Observer<? super T> observer) {
                ((ObservableSource<T>) source).subscribe(observer);
            }
        };
    }
}
