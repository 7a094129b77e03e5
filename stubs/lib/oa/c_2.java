// Stand-in for the shrinker-merged io.reactivex ObservableDefer (classId 0).
package oa;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import java.util.concurrent.Callable;

public final class c_2<T> extends fa.d_2<T> {
    private final Observable<T> delegate;

    /** ObservableDefer (classId is the shrinker's merge tag, 0 here). */
    public c_2(Callable<? extends ObservableSource<? extends T>> supplier, int classId) {
        delegate = Observable.defer(supplier);
    }

    @Override protected void subscribeActual(Observer<? super T> observer) { delegate.subscribe(observer); }
}
