/*
 * Publishes a fetched CourseModuleUnit's name as a SUCCESS state on likeResult. A null name is
 * sent as an empty string.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.CourseModuleUnit
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class CourseUnitNameCallback(private val viewModel: DiscussionViewModel2) : Consumer<Any> {
    override fun accept(value: Any) {
        val unit = value as CourseModuleUnit
        viewModel.likeResult.value = ViewModelActionState<String>(
            LoadState.SUCCESS,
            unit.name ?: ""
        )
    }
}
