/*
 * Forwards a clicked file's name, or empty if null, and its URL to the adapter's listener; a null
 * URL skips the callback.
 */
package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.CourseModuleUnitContent

class CourseContentClickListener(
    private val owner: CourseContentAdapter,
    private val content: CourseModuleUnitContent
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.listener.onFileClick(content.filename.orEmpty(), content.fileUrl ?: return)
    }
}
