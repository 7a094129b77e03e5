/*
 * Runs after a group lookup and then always reloads discussions with the stored progress flag,
 * offset and limit. It sets the refreshing flag when the response has no groups or has a group
 * whose id equals groupId. Otherwise the flag keeps its current value.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.AddDiscussionItem

class GroupMembershipHandler<T>(private val viewModel: DiscussionViewModel2, private val groupId: String,
                                private val showProgress: Boolean, private val offset: Int,
                                private val limit: Int) : Consumer<Any?>{
    override fun accept(it: Any?) {
        // A null response gives null groups, which are treated like an empty list.
        val groups = (it as AddDiscussionItem?)?.groups
        if (groups.isNullOrEmpty()) {
            viewModel.isRefreshing = true
        } else if (groups.firstOrNull { group -> group.id == groupId } != null) {
            viewModel.isRefreshing = true
        }

        viewModel.loadDiscussions(showProgress, offset, limit)
    }
}
