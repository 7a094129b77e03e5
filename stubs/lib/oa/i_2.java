// Stand-in for the shrinker-renamed io.reactivex.internal.operators.observable.ObservableJust (= Observable.just).
package oa;

import io.reactivex.Observable;
import io.reactivex.Observer;

public final class i_2<T> extends fa.d_2<T> {
    private final Observable<T> delegate;

    public i_2(T value) { delegate = Observable.just(value); }

    @Override protected void subscribeActual(Observer<? super T> observer) { delegate.subscribe(observer); }
}
