/*
 * Base class for the app's view models. It holds a CompositeDisposable for RxJava subscriptions,
 * the application instance, which also serves as the context, and a coroutine scope that runs on
 * the main dispatcher.
 */
package viewmodel

import io.reactivex.disposables.CompositeDisposable
import android.content.Context
import androidx.lifecycle.ViewModel
import com.ixletix.online.campus.OnlineCampusApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseViewModel : ViewModel() {
    val disposables = CompositeDisposable()
    val compositeDisposable get() = disposables
    val application: OnlineCampusApplication
    val context: Context get() = application

    val job = Job()
    /**
     * Coroutines launched in scope run on the main thread and share job as their parent.
     */
    val scope = CoroutineScope(job + Dispatchers.Main)

    init{
        this.application = OnlineCampusApplication.getInstance()
    }

    /**
     * Disposing here cancels every subscription added to disposables once the view model is
     * destroyed.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
