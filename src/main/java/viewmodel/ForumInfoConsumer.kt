/*
 * Copies a loaded forum's attachment limits into the discussion view model before publishing the
 * forum as SUCCESS, so forumInfo observers find the limits already set.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentForum2Item
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

internal class ForumInfoConsumer(private val target: ForumDiscussionViewModel2) : Consumer<ContentForum2Item> {
    override fun accept(forum: ContentForum2Item) {
        target.maxBytes = forum.maxBytes
        target.maxAttachments = forum.maxAttachments
        target.forumInfo.setValue(ViewModelActionState(LoadState.SUCCESS, data = forum, message = null, contentType = null))
    }
}
