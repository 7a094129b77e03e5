// Stand-in for the pseudo-package name functions.Functions: io.reactivex.internal.functions.Functions defaults for subscribe.
package functions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class Functions {
    private Functions() {}

    /** Functions.ON_ERROR_MISSING. */
    public static final Consumer<Throwable> DEFAULT_ON_ERROR = io.reactivex.internal.functions.Functions.ON_ERROR_MISSING;
    /** Functions.EMPTY_ACTION. */
    public static final Action DEFAULT_ON_COMPLETE = io.reactivex.internal.functions.Functions.EMPTY_ACTION;
    /** Functions.emptyConsumer(). */
    public static final Consumer<Disposable> DEFAULT_ON_SUBSCRIBE = io.reactivex.internal.functions.Functions.emptyConsumer();
}
