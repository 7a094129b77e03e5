/*
 * Shows a profile's custom fields as title and value rows, choosing how to render each value from
 * its type. Datetime values are formatted as dates. Textarea values go through HTML-aware or
 * spanned rendering. Any other value is set as trimmed spanned text. The session store is fetched
 * from the app component when the adapter is constructed, and it supplies the token passed along
 * with HTML content.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.CustomField
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_profile_custom_field.view.*

class CustomFieldAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var mDataStorageHelper: SessionStore

    // This runs during construction, so the application component must be available before any
    // adapter instance is created.
    init {
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
    }

    var fields: List<CustomField> = listOf()

    override fun getItemCount(): Int {
        return fields.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The divider is hidden only on the last row and shown again on every other row, so
        // recycled views never keep the wrong state.
        if (position + 1 == itemCount) {
            holder.itemView.divider.visibility = View.GONE
        } else {
            holder.itemView.divider.visibility = View.VISIBLE
        }

        val field = fields[position]
        holder.itemView.title.text = field.name

        if (field.type == "datetime") {
            // The value is read as seconds, so "86400" becomes 86400000 ms before formatting. A
            // null value gives empty text.
            holder.itemView.value.text = field.value?.let { that ->
                Utils.formatTimestampWithPattern(that.toLong().times(1000), "dd MMMM yyyy")
            } ?: ""
        } else if (field.type == "textarea") {

            if (Utils.containsHtmlTags(field.value ?: "")) {
                Utils.setTextWithToken(
                        holder.itemView.context,
                        holder.itemView.value,
                        field.value ?: "",
                        mDataStorageHelper.getToken() ?: "",
                        false
                )
            } else {
                field.value?.let {
                    Utils.setSpannedTextToTextView(it, holder.itemView.value)
                }
            }


        } else {
            holder.itemView.value.text = field.value.toSpanned()?.trim()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_custom_field, parent, false)
        return CustomFieldViewHolder(view)
    }

    class CustomFieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
