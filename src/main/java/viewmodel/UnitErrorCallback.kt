/*
 * Prints the stack trace and posts an error to unitsResult with no message string; the throwable
 * itself goes in the last argument.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class UnitErrorCallback<T>(private val unitViewModel: GradesSearchViewModel2) : Consumer<T> {
    override fun accept(t: T) {
        val throwable = t as Throwable
        throwable.printStackTrace()
        unitViewModel.unitsResult.postValue(ViewModelActionState(LoadState.ERROR, null, null, null, throwable))
    }
}
