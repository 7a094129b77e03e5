package app.ui.adapter

import android.view.View
import com.ixletix.online.campus.data.model.ContentFileItem

/** A file row tapped: hands its name and URL (or local path) to the adapter's listener; none, no call. */
class ContentFileItemClickListener(
    private val owner: ContentFileAdapter,
    private val file: ContentFileItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.callback.onFileSelected(file.fileName, file.fileUrl ?: return)
    }
}
