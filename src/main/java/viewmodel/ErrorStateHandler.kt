package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class ErrorStateHandler<T>(private val liveData: s0.o_2<ViewModelActionState<T>>) : ia.b_2<Any>{
    override fun a(it: Any) {
        // The error content is discarded, so observers only get an empty message.
        liveData.j(ViewModelActionState(LoadState.ERROR, message = ""))
    }
}
