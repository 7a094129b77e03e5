package viewmodel

import com.ixletix.online.campus.data.model.SchoolItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState

/**
 * The [Consumer] that tells the owner that the request to search schools was successful.
 */
internal class ListSuccessConsumer<T>(private val viewModel: SchoolsViewModel) : Consumer<T> {
    override fun accept(value: T) {

        // Unchecked cast to a list of SchoolItem or null. setValue requires this to run on the
        // main thread.
        val result = value as List<SchoolItem>?
         viewModel.schoolsResult.value = ViewModelActionState(LoadState.SUCCESS, result, null, null)
    }
}
