/*
 * Lists a course unit's files in a RecyclerView, showing the name, size, optional date and, where
 * supported, a type icon on each row. setContents swaps in a whole new list and redraws every row.
 * Each bind attaches a CourseContentClickListener that hands the file's name and URL to the
 * listener passed in.
 */
package app.ui.adapter

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.CourseModuleUnitContent
import kotlinx.android.synthetic.main.item_content_folder.view.*

class CourseContentAdapter(val context: Context, val listener: CourseContentListener) :
    RecyclerView.Adapter<CourseContentAdapter.CourseContentViewHolder>() {
    private var contents: List<CourseModuleUnitContent> = ArrayList()

    // Stores the caller's list itself and rebinds all rows, since no per-item change is reported.
    fun setContents(data: List<CourseModuleUnitContent>) {
        contents = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = contents.size

    override fun onBindViewHolder(holder: CourseContentViewHolder, position: Int) {
        val item = contents[position]

        // Hides the divider only under the last row; both branches are set because recycled rows
        // keep their old visibility.
        if (position + 1 == itemCount) holder.itemView.divider.isGone = true
        else holder.itemView.divider.isGone = false

        holder.itemView.contentName.text = item.filename
        holder.itemView.contentSize.text = item.fileSizeInKB

        val date = item.date
        if (date == null) {
            holder.itemView.contentDate.isVisible = false
        } else {
            holder.itemView.contentDate.text = date
            holder.itemView.contentDate.isVisible = true
        }

        // getTypeInfo exists only from API 29 and needs a MIME type; otherwise the icon view is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && item.mimeType != null) {
            val icon = context.contentResolver.getTypeInfo(item.mimeType)
            holder.itemView.contentTypePicture.setImageIcon(icon.icon)
            holder.itemView.contentTypePicture.isVisible = true
        } else holder.itemView.contentTypePicture.isVisible = false

        holder.itemView.item.setOnClickListener(CourseContentClickListener(this, item))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseContentViewHolder =
        CourseContentViewHolder(ViewInflater.inflate(parent, "parent", R.layout.item_content_folder, parent, false))


    interface CourseContentListener {
        fun onFileClick(filename: String, fileUrl: String)
    }

    class CourseContentViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
