/*
 * Reports a failure by posting an ERROR state to the target whose message is the throwable's full
 * string form, class name included, not only its message.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class ErrorMessageConsumer(private val target: LoginViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        target.errorMessageLiveData.postValue(
            ViewModelActionState<String>(
                LoadState.ERROR,
                data = null,
                message = throwable.toString(),
                exception = null
            )
        )
    }
}
