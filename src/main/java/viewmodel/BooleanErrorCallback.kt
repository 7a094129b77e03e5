/*
 * Reports a login failure by setting an ERROR state, carrying the throwable's toString text, on
 * the login result LiveData. setValue means this must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class BooleanErrorCallback<T>(private val viewModel: LoginViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val error = (t as Throwable).toString()
        viewModel.loginResultLiveData.value = ViewModelActionState(LoadState.ERROR, null, error, exception = null)
    }
}
