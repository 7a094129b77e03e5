/*
 * Publishes a received Long as SUCCESS on entryIdState. It uses setValue, so it must run on the
 * main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class LongResultConsumer<T>(val viewModel: GlossaryViewModel) : Consumer<Long> {

    override fun accept(result: Long) {
        viewModel.entryIdState.setValue(ViewModelActionState(LoadState.SUCCESS, result, null, null))
    }
}
