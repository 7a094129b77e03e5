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

    /** Stand-in for ObservableCreate.CreateEmitter: hands every call on to RxJava's own emitter. */
    public static final class a_2<T> implements fa.e_2<T> {
        private final ObservableEmitter<T> emitter;

        public a_2(ObservableEmitter<T> emitter) { this.emitter = emitter; }

        @Override public void onNext(T value) { emitter.onNext(value); }
        @Override public void onError(Throwable error) { emitter.onError(error); }
        @Override public void onComplete() { emitter.onComplete(); }
        @Override public void setDisposable(Disposable d) { emitter.setDisposable(d); }
        @Override public void setCancellable(Cancellable c) { emitter.setCancellable(c); }
        @Override public boolean isDisposed() { return emitter.isDisposed(); }
        @Override public ObservableEmitter<T> serialize() { return emitter.serialize(); }
        @Override public boolean tryOnError(Throwable t) { return emitter.tryOnError(t); }
    }
}
