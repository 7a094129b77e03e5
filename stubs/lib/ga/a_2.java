// Stand-in for the shrinker-renamed io.reactivex.android.schedulers.AndroidSchedulers: a() = mainThread().
package ga;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class a_2 {
    private a_2() {}

    /** AndroidSchedulers.mainThread(). */
    public static Scheduler a() { return AndroidSchedulers.mainThread(); }
}
