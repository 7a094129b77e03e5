/*
 * Publishes one page of discussions: the page number becomes the target's group index before the
 * list, possibly null, is set as SUCCESS.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class PagedListConsumer(private val target: DiscussionViewModel, private val page:Int) : Consumer<MutableList<ContentDiscussionItem>> {
    override fun accept(t: MutableList<ContentDiscussionItem>?) {
        target.groupIndex = page
        target.discussionsLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, data = t, message = null, contentType = null))
    }
}
