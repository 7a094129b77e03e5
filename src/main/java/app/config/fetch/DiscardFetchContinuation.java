/*
 * Acts as a shared, stateless Tasks continuation that drops the fetch result it is handed and
 * returns an already completed task with a null result, so chained steps see only success.
 */
package app.config.fetch;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DiscardFetchContinuation
        implements SuccessContinuation<com.google.firebase.remoteconfig.internal.c_2.a_2, Void> {
    public static final DiscardFetchContinuation INSTANCE = new DiscardFetchContinuation();

    @Override
    public Task then(com.google.firebase.remoteconfig.internal.c_2.a_2 taskResult) {
        return Tasks.forResult(null);
    }
}
