/*
 * Handles a glossary load failure by printing the stack trace and posting an ERROR state with an
 * empty message to the owner's statusLiveData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class GlossaryErrorConsumer<T>(val owner: CourseModuleViewModel) : Consumer<T> {
    override fun accept(throwable: T) {
        (throwable as Throwable).printStackTrace()
        owner.statusLiveData.postValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
    }

}
