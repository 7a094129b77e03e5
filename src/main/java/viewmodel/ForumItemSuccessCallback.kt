/*
 * Casts the emitted value to a forum item and posts it as a SUCCESS state, with the FORUM module
 * type as the fourth argument. It posts to the same statusLiveData that ForumErrorCallback reports
 * failures on, and postValue allows this from any thread.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ForumItemSuccessCallback<T>(private val viewModel: CourseModuleViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val item = t as ContentForum2Item
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, item, null, CampusContentUtils.ModuleType.FORUM))
    }
}
