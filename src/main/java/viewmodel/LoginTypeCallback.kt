/*
 * Reads the login type from the first public config item and reports the outcome on the login view
 * model's errorMessageLiveData. Types 2 and 3 give SUCCESS with the launch URL, and any other type
 * gives ERROR. Both branches use setValue, so this must run on the main thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.PublicConfigItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class LoginTypeCallback<T>(private val viewModel: LoginViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {

        retrieveLoginUrl(t as List<PublicConfigItem>)
    }

    private fun retrieveLoginUrl(configItems: List<PublicConfigItem>) {
        // getOrNull turns an empty list into a null type, which fails both checks and so produces
        // ERROR.
        val configItem = configItems.getOrNull(0)
        val loginType = configItem?.data?.typeOfLogin

        // only login types 3 and 2 pass on the configured launch URL
        if (loginType == 3 || loginType == 2) {

            // configItems[0] exists here, since the type was read from it.
            val launchUrl = configItems[0].data?.launchUrl ?: ""

            viewModel.errorMessageLiveData.setValue(
                ViewModelActionState(LoadState.SUCCESS, launchUrl, null, null))
        } else {
            viewModel.errorMessageLiveData.setValue(
                ViewModelActionState(LoadState.ERROR, null, null, exception = null))
        }
    }
}
