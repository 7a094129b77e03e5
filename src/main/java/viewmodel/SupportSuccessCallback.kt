/*
 * Posts a loaded SupportModel to supportState as a success. The cast throws ClassCastException for
 * any other value, and Consumer hands that exception on to the caller.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.SupportModel
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class SupportSuccessCallback<T>(private val supportViewModel: SupportViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val supportModel = t as SupportModel
        supportViewModel.supportState.postValue(
                ViewModelActionState(LoadState.SUCCESS, supportModel, null, null, null))
    }
}
