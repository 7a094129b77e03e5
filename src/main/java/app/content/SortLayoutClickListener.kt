package app.content

import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog

/** Opens the advanced forum's sort choices; a pick reloads the list in that order. */
class SortLayoutClickListener(
    private val host: ContentForumDiscussionsFragment,
    private val adapter: ArrayAdapter<String>
) : View.OnClickListener {

    override fun onClick(v: View) {
        AlertDialog.Builder(host.safeContext)
            .setAdapter(adapter) { dialog, index ->
                dialog.dismiss()
                host.discussionsViewModel?.sortDiscussions(index)
            }
            .show()
    }
}
