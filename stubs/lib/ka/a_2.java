// Stand-in for the shrinker-renamed io.reactivex.internal.functions.Functions: the shrunk fields the app passes to subscribe.
package ka;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import java.util.concurrent.Callable;

public final class a_2 {
    private a_2() {}

    /** Functions.EMPTY_ACTION. */
    public static final Action b = Functions.EMPTY_ACTION;
    /** Functions.emptyConsumer(). */
    public static final Consumer<Object> c = Functions.emptyConsumer();
    /** Functions.ON_ERROR_MISSING. */
    public static final Consumer<Throwable> d = Functions.ON_ERROR_MISSING;

    /** Stand-in for Functions.JustValue (package-private in RxJava): a Callable always returning the value. */
    public static final class e_2<U> implements Callable<U> {
        private final Callable<U> delegate;

        public e_2(U value) { delegate = Functions.justCallable(value); }

        @Override public U call() throws Exception { return delegate.call(); }
    }
}
