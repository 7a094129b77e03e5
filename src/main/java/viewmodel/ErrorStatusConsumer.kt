/*
 * Prints the throwable and sets gradesResult on the grades search view model to ERROR, carrying
 * the throwable as exception and no message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class ErrorStatusConsumer(val viewModel: GradesSearchViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.gradesResult.setValue(ViewModelActionState(LoadState.ERROR, null, null, exception = t))
    }
}
