/*
 * Posts a failed support request to supportState as an error carrying the throwable's localized
 * message, without printing a stack trace.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class SupportErrorCallback<T>(private val supportViewModel: SupportViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val throwable = t as Throwable
        supportViewModel.supportState.postValue(
                ViewModelActionState(LoadState.ERROR, null, throwable.localizedMessage, null, null))
    }
}
