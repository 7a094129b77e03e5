// Stand-in for the shrinker-renamed io.reactivex.internal.operators.observable.ObservableMap (= source.map(fn)).
package oa;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public final class j_2<T, U> extends fa.d_2<U> {
    private final Observable<U> delegate;

    public j_2(ObservableSource<T> source, Function<? super T, ? extends U> mapper) {
        delegate = Observable.wrap(source).map(mapper);
    }

    @Override protected void subscribeActual(Observer<? super U> observer) { delegate.subscribe(observer); }
}
