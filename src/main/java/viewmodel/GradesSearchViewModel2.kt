/*
 * Filters the units of one selected module by a text query and publishes the matches on
 * unitsResult. Each search call cancels the previous subscription and any pending search on the
 * main-thread handler. It then normalises the query into searchQuery and posts a runnable that
 * loads the module items for moduleId and filters them. Remote searches wait 200 ms, so rapid
 * calls collapse into the last one, while local ones run on the handler's next turn.
 */
package viewmodel

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import app.analytics.ViewModelActionState
import app.content2.GradesRepository
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.data.model.GradesUnitItem
import com.ixletix.online.campus.utils.LoadState

class GradesSearchViewModel2 : BaseViewModel() {
    /**
     * The runnables posted here run on the main thread, and removing them cancels searches that
     * have not started yet.
     */
    val handler = Handler(Looper.getMainLooper())
    val unitsResult = MutableLiveData<ViewModelActionState<List<GradesUnitItem>>>()

    /**
     * Set moduleId and selectedModuleId before searching. The first decides what loadModuleItems
     * loads, and the second decides whose units are filtered.
     */
    var moduleId: Long = -1
    var selectedModuleId: String = ""
    var searchQuery: String = ""
    var gradesRepository: GradesRepository
    var searchDisposable: Disposable? = null

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        gradesRepository = appComponent.gradesRepositoryProvider.get()
    }

    fun search(query: String, isRemote: Boolean) {
        // Cancel previous search if pending
        searchDisposable?.let { it.dispose() }
        // Passing null removes every pending callback and message on this handler, not only the
        // last search runnable.
        handler.removeCallbacksAndMessages(null)

        // For example, "  Alg " becomes "alg", which matches a unit named "Algebra I". An empty
        // query matches every unit, because every string contains the empty string.
        searchQuery = query.trim().lowercase(java.util.Locale.getDefault())

        val searchRunnable = object : Runnable {
            override fun run() {
                searchDisposable = gradesRepository.loadModuleItems(moduleId)
                    .subscribe(
                        object : Consumer<List<GradesModuleItem>> {
                            override fun accept(t: List<GradesModuleItem>) {
                                // Only the first module with the selected id is filtered
                                for (module in t) {
                                    // If no module has selectedModuleId, unitsResult is left as it
                                    // was rather than set to an empty list.
                                    if (module.id != selectedModuleId) continue

                                    val filteredUnits = module.units.filter {
                                        val name = it.name.lowercase(java.util.Locale.getDefault())
                                        // searchQuery is read when the result arrives, so it holds
                                        // the query of the latest search call.
                                        name.contains(searchQuery)
                                    }
                                    unitsResult.setValue(ViewModelActionState(LoadState.SUCCESS, filteredUnits, null, null))
                                    break
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                val error = t
                                error.printStackTrace()
                                unitsResult.setValue(ViewModelActionState(LoadState.ERROR, null, null, exception = error))
                            }
                        }
                    )
            }
        }

        val delay = if (isRemote) 200L else 0L
        handler.postDelayed(searchRunnable, delay)
    }
}
