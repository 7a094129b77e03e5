/*
 * Publishes a loaded forum list as SUCCESS on the target module's status data, tagged with the
 * HSUFORUM module type as its content type.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentForum2Item as ContentHsuForum2Item
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

/**
 * The element type is ContentForum2Item under the import alias above.
 */
internal class ForumListConsumer(private val target: CourseModuleViewModel) : Consumer<List<ContentHsuForum2Item>> {
    override fun accept(t: List<ContentHsuForum2Item>) {
        target.statusLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, data = t, message = null, contentType = CampusContentUtils.ModuleType.HSUFORUM))
    }
}
