/*
 * Filters a course's grade items by search text, debounced through a main-thread Handler. Each
 * search call cancels the previous request and any pending delayed search, normalizes the text,
 * and schedules a reload from GradesRepository. The loaded items are filtered by case-insensitive
 * substring on the name and published to gradesResult.
 */
package viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.disposables.Disposable
import app.analytics.ViewModelActionState
import app.content2.GradesRepository
import java.util.Locale

class GradesSearchViewModel : BaseViewModel() {
    var query = ""

    private var searchDisposable: Disposable? = null
    lateinit var gradesRepository: GradesRepository
    /**
     * Passed to loadModuleItems as it stands, so it still holds -1 if nothing sets it before a
     * search.
     */
    var courseId = -1L
    private val handler: Handler
    val gradesResult : MutableLiveData<ViewModelActionState<List<GradesModuleItem>>> = MutableLiveData()
    init {
        handler = Handler(Looper.getMainLooper())
        gradesRepository = OnlineCampusApplication.getAppComponent().provideGradesRepositoryImpl()
    }

    fun search(text: String, delay: Boolean) {
        searchDisposable?.dispose()
        handler.removeCallbacksAndMessages(null)
        // Example: "  Math " becomes "math", and item names are lowercased the same way.
        query = text.trim().lowercase(Locale.getDefault())
        // With a delay of 200 ms, rapid calls collapse into one request, because each call removes
        // the earlier postings above.
        handler.postDelayed({
            searchDisposable = gradesRepository.loadModuleItems(courseId)
                .subscribe(
                    { gradesModuleItems ->
                        gradesResult.value = ViewModelActionState(
                            LoadState.SUCCESS, gradesModuleItems.filter { item ->
                                item.name.lowercase(Locale.getDefault()).contains(query)
                            }, null, null)

                    },
                    { throwable ->
                        throwable.printStackTrace()
                        // Assigning value needs the main thread, so both callbacks rely on
                        // loadModuleItems delivering its result there.
                        gradesResult.value =
                            ViewModelActionState(LoadState.ERROR, null, null, exception = throwable)
                    })         }, if (delay) 200L else 0L
        )
    }
}
