/*
 * Posts a failed load to moduleUnitsResult as an error, using the throwable's message, or its
 * toString when the message is null.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseUnitsErrorCallback<T>(private val courseViewModel: CourseViewModel) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        courseViewModel.moduleUnitsResult.postValue(ViewModelActionState(LoadState.ERROR, null, throwable.message ?: throwable.toString(), null, null))
    }
}
