/*
 * Stores a loaded forum item and its cached access info, keyed by the item's id, then loads that
 * forum's discussions.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentForum2Item

class ForumItemCallback<T>(private val viewModel: ForumDiscussionViewModel) : Consumer<ContentForum2Item?> {
    override fun accept(it: ContentForum2Item?) {

        viewModel.forumItem = it
        viewModel.accessInfo = viewModel.mContentForum2RepositoryImpl.accessInfoByForumItem[it?.id ?: -1L]
        // A null item throws NullPointerException here, after both fields have been set.
        viewModel.loadDiscussions(it!!.id)
    }
}
