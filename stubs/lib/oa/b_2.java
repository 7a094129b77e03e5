// Stand-in for the shrinker-renamed io.reactivex.internal.operators.observable.ObservableCreate (= Observable.create).
package oa;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;

public final class b_2<T> extends fa.d_2<T> {
    private final Observable<T> created;

    @SuppressWarnings("unchecked")
    public b_2(ObservableOnSubscribe<? extends T> source) {
        created = Observable.create((ObservableOnSubscribe<T>) source);
    }

    @Override protected void subscribeActual(Observer<? super T> observer) { created.subscribe(observer); }
}
