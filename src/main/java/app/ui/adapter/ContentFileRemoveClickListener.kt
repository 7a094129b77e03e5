package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row's remove icon tapped: tells the adapter's listener the row's current position. */
class ContentFileRemoveClickListener(
    private val owner: ContentFileAdapter,
    private val holder: ContentFileAdapter.ContentFileViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) owner.callback.onFileRemoved(position)
    }
}
