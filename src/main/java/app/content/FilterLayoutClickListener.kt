package app.content

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlinx.android.synthetic.main.fragment_content_forum.addFab

/**
 * Opens the advanced forum's group choices; a pick shows that group's discussions. Adding stays
 * offered only when the user may post in one of the groups ([canAdd]).
 */
class FilterLayoutClickListener(
    private val host: ContentForumDiscussionsFragment,
    private val canAdd: Boolean
) : View.OnClickListener {

    override fun onClick(v: View) {
        val adapter = host.filterAdapter ?: return
        adapter.selectedIndex = host.discussionsViewModel?.groupIndex ?: 0
        AlertDialog.Builder(host.safeContext)
            .setAdapter(adapter) { dialog, index ->
                dialog.dismiss()
                host.discussionsViewModel?.run {
                    groupIndex = index
                    host.showFilterName(index)
                    host.addFab.visibility = if (canAdd) View.VISIBLE else View.GONE
                    reloadDiscussions()
                }
            }
            .show()
    }
}
