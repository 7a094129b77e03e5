/*
 * Parses a ForumMentionResponse's JSON content into a list of strings and turns each pair of
 * entries into a ForumMentionItem on the view model's mentions. It then starts loading
 * discussions.
 */
package viewmodel

import com.google.gson.Gson
import com.ixletix.online.campus.data.model.ForumMentionItem
import com.ixletix.online.campus.data.model.ForumMentionResponse
import io.reactivex.functions.Consumer

class ForumMentionsCallback(val viewModel: AddDiscussionViewModel): Consumer<Any> {
    override fun accept(value: Any) {
        val res=value as ForumMentionResponse
        val mentions=ArrayList<String>()
        // Any parse failure is swallowed and leaves mentions empty. No items are added, but
        // loadDiscussions still runs.
        try {
            mentions.addAll(
                Gson().fromJson(
                    res.content,
                    StringListTypeToken().type
                )
            )
        } catch (e: Exception) {
        }

        // Entries come in pairs: an even entry followed by the odd entry it belongs to
        var isRole=""
        // A trailing even entry with no partner is never added.
        for((i, item) in mentions.withIndex()) {
            if (i % 2 == 0) isRole = item
            else {
                // Pairs whose first entry is "all" are dropped only when mode is 0. For example,
                // the pair ["all", "x"] is skipped in mode 0 but added in mode 1.
                if (isRole != "all" || viewModel.mode != 0)
                    viewModel.mentions.add(
                        ForumMentionItem(
                            item,
                            isRole
                        )
                    )
            }
        }
        viewModel.loadDiscussions()
    }
}
