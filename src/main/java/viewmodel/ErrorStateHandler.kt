/*
 * Generic error consumer that sets ERROR with an empty message on whichever LiveData it was built
 * with. It ignores the error value, and because it uses setValue it must run on the main thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorStateHandler<T>(private val liveData: MutableLiveData<ViewModelActionState<T>>) : Consumer<Any>{
    override fun accept(it: Any) {
        liveData.setValue(ViewModelActionState(LoadState.ERROR, message = ""))
    }
}
