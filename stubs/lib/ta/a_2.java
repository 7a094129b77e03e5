// Stand-in for the shrinker-renamed io.reactivex.schedulers.Schedulers: fields a (io) and b (computation).
package ta;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class a_2 {
    private a_2() {}

    /** Background scheduler of the web calls: Schedulers.io(), looked up at each use so RxJavaPlugins hooks apply. */
    public static final Scheduler a = new Current(Schedulers::io);
    /** Scheduler of the token/URL emitter: Schedulers.computation(), looked up at each use. */
    public static final Scheduler b = new Current(Schedulers::computation);

    private static final class Current extends Scheduler {
        private final Callable<Scheduler> lookup;

        Current(Callable<Scheduler> lookup) { this.lookup = lookup; }

        private Scheduler get() {
            try { return lookup.call(); } catch (Exception e) { throw new IllegalStateException(e); }
        }

        @Override public Worker createWorker() { return get().createWorker(); }
        @Override public long now(TimeUnit unit) { return get().now(unit); }
        @Override public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) { return get().scheduleDirect(run, delay, unit); }
    }
}
