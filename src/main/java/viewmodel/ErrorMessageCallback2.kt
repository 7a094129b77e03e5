/*
 * Turns a failure on the contact view model into an ERROR state on textLiveData with the
 * throwable's message, which may be null. It is the error consumer of the picture update chain in
 * UploadResultCallback.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ErrorMessageCallback2(private val viewModel: ContactViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val e = value as Throwable
        e.printStackTrace()
        viewModel.textLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = e.message
            )
    }
}
