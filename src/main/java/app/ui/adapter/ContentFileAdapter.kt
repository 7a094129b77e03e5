/*
 * Shows attached files as cards with name, size, an optional date, a type icon and an optional
 * remove button, and passes taps to a ContentFileActionListener. The list and the removable flag
 * are replaced together through updateFiles, which redraws every row. setFiles does the same but
 * keeps the current flag. Each bind sets visibility in both branches, because RecyclerView reuses
 * holders from other positions.
 */
package app.ui.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.ixletix.online.campus.data.model.ContentFileItem

class ContentFileAdapter(
    private val context: Context,
    val callback: ContentFileActionListener,
    private var removable : Boolean
) : RecyclerView.Adapter<ContentFileAdapter.ContentFileViewHolder>() {
    /**
     * Holds the caller's list reference itself, not a copy, so changes the caller makes show up on
     * the next bind.
     */
    private var files : MutableList<ContentFileItem> = arrayListOf()

    fun setFiles(fileList: MutableList<ContentFileItem>) {
        updateFiles(fileList, removable = this.removable)
    }

    /**
     * Replaces both the list and the flag. notifyDataSetChanged then rebinds all rows, since a
     * change to removable affects every row, not just changed items.
     */
    fun updateFiles(fileList: MutableList<ContentFileItem>, removable: Boolean) {
        this.files = fileList
        this.removable = removable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentFileViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_assign_file, parent, false)
        return ContentFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: ContentFileViewHolder, position: Int) {
        val file = this.files[position]
        holder.itemView.findViewById<MaterialTextView>(R.id.nameTextView).text =
            file.fileName
        holder.itemView.findViewById<MaterialTextView>(R.id.sizeTextView).text =
            file.getFileSizeInKB()
        val dateValue = file.getDate()
        // A null date hides the field. Setting VISIBLE in the other branch undoes a GONE left
        // behind by a recycled row.
        if (dateValue == null) {
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).text =
                dateValue
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).visibility =
                View.VISIBLE
        }
        // ContentResolver.getTypeInfo exists only from API 29 (Q), so on older devices the type
        // icon is hidden rather than left blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val mimeTypeInfo = this.context.contentResolver.getTypeInfo(file.mimeType)
            holder.itemView.findViewById<AppCompatImageView>(R.id.typeImageView)
                .setImageIcon(mimeTypeInfo.icon)
            holder.itemView.findViewById<AppCompatImageView>(R.id.typeImageView).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.typeImageView).visibility =
                View.GONE
        }
        if (this.removable) {
            // The remove listener gets the holder, while the card listener below gets the file
            // itself.
            holder.itemView.findViewById<AppCompatImageView>(R.id.removeImageView)
                .setOnClickListener(ContentFileRemoveClickListener(this, holder))
            holder.itemView.findViewById<AppCompatImageView>(R.id.removeImageView).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatImageView>(R.id.removeImageView).visibility =
                View.GONE
        }
        holder.itemView.findViewById<FrameLayout>(R.id.itemCardView).setOnClickListener(
            ContentFileItemClickListener(
                this,
                file
            )
        )
        // The bottom divider is dropped on the last row. With 3 files, only position 2 hides it.
        holder.itemView.findViewById<View>(R.id.bottomLayout).visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * Removal is reported by position, and selection is reported with a content id and URL.
     */
    interface ContentFileActionListener {
        fun onFileRemoved(position: Int)

        fun onFileSelected(
            contentId: String,
            contentUrl: String
        )
    }

    class ContentFileViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
