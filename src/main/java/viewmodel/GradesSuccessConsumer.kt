package viewmodel

import com.ixletix.online.campus.data.model.GradesModuleItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState

/**
 * The [Consumer] that tells the owner that the request to search grades was successful.
 */
internal class GradesSuccessConsumer<T>(private val viewModel: GradesSearchViewModel) : Consumer<T> {
    override fun accept(value: T) {
        // Unchecked cast to a list of GradesModuleItem or null. setValue requires the main thread.
        val result = value as List<GradesModuleItem>?
         viewModel.gradesResult.value = ViewModelActionState(LoadState.SUCCESS, result, null, null)
    }
}
