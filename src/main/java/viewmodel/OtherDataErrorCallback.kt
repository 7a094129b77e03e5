/*
 * On failure, prints the stack trace and sets ERROR with an empty message on statusLiveData. This
 * is the same state OtherDataCallback sets for missing data.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class OtherDataErrorCallback(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        (value as Throwable).printStackTrace()
        viewModel.statusLiveData.value =
            ViewModelActionState(
                LoadState.ERROR,
                message = ""
            )
    }
}
