/*
 * Reports a failed glossary request: prints the stack trace and posts an error with an empty
 * message to entriesState.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class DetailErrorCallback<T>(private val detailViewModel: GlossaryViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        detailViewModel.entriesState.postValue(ViewModelActionState(LoadState.ERROR, null, "", null, null))
    }
}
