/*
 * Handles a login reply: with no error it stores the given credentials, passes the token to the
 * view model and refreshes the FCM token; otherwise it sets ERROR with the server's error text.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.LoginResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class LoginSuccessCallback<T> (val viewModel: LoginViewModel, val login: String?, val password: String?) : Consumer<Any> {
    override fun accept(tData: Any) {
        val response = tData as LoginResponse
        if (response.error.isNullOrEmpty()) {
            // A null login or password leaves the stored value unchanged.
            login?.let { viewModel.dataStorage.update("login", it) }
            password?.let { viewModel.dataStorage.update("password", it) }
            viewModel.onTokenReceived(response.token)
            viewModel.refreshFcmToken()
        } else {
            viewModel.loginResultLiveData.value = ViewModelActionState(LoadState.ERROR, null, response.error)
        }
    }
}
