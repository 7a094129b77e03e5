/*
 * Stores a fetched AddDiscussionItem on the discussion view model. It sets groupIndex to the
 * position of the first group item whose id also appears in that item's groups, then reloads
 * discussions.
 */
package viewmodel

import com.ixletix.online.campus.data.model.AddDiscussionItem
import io.reactivex.functions.Consumer

class GroupIndexCallback(private val viewModel: DiscussionViewModel) : Consumer<Any> {
    override fun accept(value: Any) {
        val result = value as AddDiscussionItem
        viewModel.addDiscussionItem = result
        // If getGroupItems returns null, or no group matches, groupIndex keeps its earlier value.
        viewModel.getGroupItems()?.let { groupItems ->
            for ((i, item) in groupItems.withIndex()) {
                // Items with id "-1" are skipped and can never be selected.
                if (item.id != "-1") {
                    var found = false
                    result.groups?.let {
                        for (group in it) {
                            if (group.id == item.id) {
                                found = true
                                break
                            }
                        }
                    }

                    // Stop at the first group the discussion belongs to
                    if (found) {
                        viewModel.groupIndex = i
                        break
                    }
                }
            }
        }
        // Runs whether or not a match was found.
        viewModel.reloadDiscussions()
    }
}
