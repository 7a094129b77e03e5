/*
 * Shows member search results as rows with name, last message, profile photo and relative date.
 * Tapping a row reports the member through ConversationMemberClickListener2. Picasso and
 * DataStorageHelper come from the application component when the adapter is built. The stored
 * token is read on every bind to rewrite profile image URLs before Picasso loads them. Results are
 * swapped in by assigning items.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.PluginFileUrlChecker
import app.campus.listeners.TokenUtils
import app.analytics.DataStorageHelper
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.ConversationSearchMemberItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class ConversationSearchAdapter(
        val context: Context,
        val listener: ConversationSearchListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The host implements this to receive the member picked from the results.
     */
    interface ConversationSearchListener {
        fun onMemberSelected(item: ConversationSearchMemberItem)
    }

    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: DataStorageHelper

    /**
     * A null list shows zero rows.
     */
    var items: List<ConversationSearchMemberItem>? = null

    /**
     * Both lateinit fields are assigned here, so they are set before any bind. The application
     * component must already be available when the adapter is constructed.
     */
    init {
        val component = OnlineCampusApplication.getAppComponent()
        mPicasso = component.picassoProvider.get()
        mDataStorageHelper = component.dataStorageProvider.get()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null list makes binding a no-op. An index past the list's end is not handled here.
        val item = items?.get(position) ?: return
        (holder as ConversationSearchViewHolder).apply {
            val image = item.profileImageUrl
            itemView.findViewById<MaterialTextView>(id.userNameTextView).text = item.fullName
            val lastMessage = item.lastMessage
            // An empty last message hides the line. Otherwise the HTML is converted to plain text,
            // falling back to an empty string when conversion yields null.
            if (lastMessage.isEmpty()) {
                itemView.findViewById<MaterialTextView>(id.lastMessageTextView).visibility = View.GONE
            } else {
                itemView.findViewById<MaterialTextView>(id.lastMessageTextView).text = lastMessage.fromHtml()?.toString()?.toPlainText() ?: ""
                itemView.findViewById<MaterialTextView>(id.lastMessageTextView).visibility = View.VISIBLE
            }
            if (image.isNotEmpty()) {
                var imageUrl = image
                val token = mDataStorageHelper.getToken() ?: ""
                // Only absolute URLs are rewritten, and the "http" prefix also matches https.
                // Other image values are loaded as given.
                if (image.startsWith("http")) {
                    // Route plugin files through the web service path and attach the user token
                    if (PluginFileUrlChecker.shouldAppendToken(imageUrl, "url", token, "token", imageUrl, "pluginfile.php", false, 2)) {
                        // "webservice/pluginfile.php" itself contains "pluginfile.php", so
                        // replacing again would produce "webservice/webservice/pluginfile.php".
                        // The replace ignores case.
                        if (!imageUrl.contains("webservice/pluginfile.php")) {
                            imageUrl = imageUrl.replace("pluginfile.php", "webservice/pluginfile.php", true)
                        }
                    }
                    // The token is appended only when the URL begins with the campus base URL,
                    // Utils.isOnSite accepts it and TokenUtils.hasTokenParam reports no existing
                    // token.
                    if (imageUrl.startsWith(CampusContentUtils.getBaseUrl()) &&
                            Utils.isOnSite(imageUrl) &&
                            !TokenUtils.hasTokenParam("token=", token, imageUrl, false, 2)) {
                        // If building the URI throws, the exception is dropped and imageUrl keeps
                        // its prior value.
                        try {
                            imageUrl = Uri.parse(imageUrl).buildUpon().appendQueryParameter("token", token).build().toString()
                        } catch (ignored: Exception) {
                        }
                    }
                }
                val creator = PicassoRequestHelper.prepare(mPicasso.load(imageUrl).placeholder(R.drawable.ic_default_profile))
                creator.into(itemView.findViewById<AppCompatImageView>(id.photoImageView))
            } else {
                // With no image, the default profile drawable is loaded directly, which also
                // replaces any photo left in a recycled row.
                mPicasso.load(R.drawable.ic_default_profile).into(itemView.findViewById<AppCompatImageView>(id.photoImageView))
            }
            // A date of 0 means no message date, so the label is hidden.
            if (item.lastMessageDate == 0L) {
                itemView.findViewById<MaterialTextView>(id.dateTextView).visibility = View.GONE
            } else {
                // lastMessageDate is in seconds. A value of 1700 becomes 1700000 ms.
                itemView.findViewById<MaterialTextView>(id.dateTextView).text = Utils.formatRelativeTime(context, item.lastMessageDate * 1000)
                itemView.findViewById<MaterialTextView>(id.dateTextView).visibility = View.VISIBLE
            }
            // The last row hides its divider, for example position 4 of 5 items.
            itemView.findViewById<View>(id.dividerView).visibility = if (position == itemCount - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // The click target is the inner itemLayout, not the whole itemView.
            itemView.findViewById<ConstraintLayout>(id.itemLayout).setOnClickListener(ConversationMemberClickListener2(this@ConversationSearchAdapter, item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ConversationSearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_conversation_search_messages, parent, false))
    }

    class ConversationSearchViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
