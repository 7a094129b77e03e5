package viewmodel

import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class ErrorStatusConsumer(val viewModel: GradesSearchViewModel) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        t.printStackTrace()
        // Unlike the other error consumers here, this one passes the throwable on as the
        // exception.
        viewModel.gradesResult.setValue(ViewModelActionState(LoadState.ERROR, null, null, exception = t))
    }
}
