// Stand-in for the shrinker-renamed androidx.lifecycle.MutableLiveData: the real class plus d/e/i/j.
package s0;

import android.os.Looper;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class o_2<T> extends MutableLiveData<T> {
    /** getValue. */
    public T d() { return getValue(); }

    /** observe. */
    public void e(LifecycleOwner owner, Observer<? super T> observer) { observe(owner, observer); }

    /** postValue. */
    public void i(T value) { postValue(value); }

    /** setValue on the main thread; posted from any other thread (setValue would throw there). */
    public void j(T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value);
        else postValue(value);
    }
}
