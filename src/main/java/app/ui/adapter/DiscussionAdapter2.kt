/*
 * Binds forum discussion posts into rows: author name, date, reply count, message body, avatar,
 * like controls and an unread marker. Every tap goes to an optional DiscussionActionListener, and
 * all of these calls are skipped when it is null. Picasso and the session store come from the
 * application component at construction, so that component must be ready before the adapter is
 * created. updateItems replaces the whole list and redraws every row. When an avatar URL starts
 * with http and a session token exists, its plugin file path is routed through the web-service
 * path, and the token is appended only to URLs that isOnBaseUrl accepts.
 */
package app.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import com.getsmarter.onlinecampus.R
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.campus.listeners.PicassoRequestHelper
import kotlinx.android.synthetic.main.item_content_forum_discussion_post.view.*

class DiscussionAdapter2(val likeEnabled: Boolean, val context: Context, val listener: DiscussionActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: SessionStore
    var items: List<ContentDiscussionItem> = emptyList()
    val accentColor = ContextCompat.getColor(context, R.color.colorAccent)
    val disabledColor = ContextCompat.getColor(context, R.color.disabledColor)
    val hintColor = ContextCompat.getColor(context, R.color.hintColor)

    init {
        mPicasso = OnlineCampusApplication.getAppComponent().picassoProvider.get()
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStore.get()
    }

    fun updateItems(newItems: List<ContentDiscussionItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates DiscussionViewHolder.
        val viewHolder = holder as DiscussionViewHolder
        val item = items[position]
        viewHolder.itemView.dataLayout.setOnClickListener { listener?.onItemClick(item) }
        viewHolder.itemView.textClickLayout.setOnClickListener { listener?.onItemClick(item) }
        viewHolder.itemView.userNameTextView.text = "${item.firstName} ${item.lastName}"
        viewHolder.itemView.dateTextView.visibility = View.VISIBLE
        // The timestamp is taken as seconds and scaled to milliseconds, so 1500 becomes 1500000.
        // If this throws, the modified time is tried next, and if that also throws the date view
        // is hidden.
        try {
            viewHolder.itemView.dateTextView.text =
                Utils.formatTimestampWithPattern(item.created.toLong() * 1000, "MM/dd/yy hh:mm a z")
        } catch (ignored: Exception) {
            try {
                viewHolder.itemView.dateTextView.text =
                    Utils.formatTimestampWithPattern(item.modified.toLong() * 1000, "MM/dd/yy hh:mm a z")
            } catch (ignored2: Exception) {
                viewHolder.itemView.dateTextView.visibility = View.GONE
            }
        }

        // A count of -1 hides the reply label. Exactly 1 uses the singular string, and any other
        // value, including 0, goes through the formatted count string.
        if (item.repliesCount != -1) {
            viewHolder.itemView.replyCountText.text = if (item.repliesCount == 1) context.getString(R.string.forum_discussion_one_reply) else context.getString(R.string.forum_discussion_reply_count, item.repliesCount)
            viewHolder.itemView.replyCountText.visibility = View.VISIBLE
        } else viewHolder.itemView.replyCountText.visibility = View.GONE
        viewHolder.itemView.messageTextView?.let {
            // The content may be shown in a WebView placed next to the text view
            Utils.setContent(item.message, it)
            // Utils.setContent may show the message in a sibling WebView. The click overlay copies
            // that WebView's visibility, and stays hidden when no WebView is found.
            val webView = (it.parent as ViewGroup).findViewById<WebView?>(R.id.webview_textview)
            viewHolder.itemView.textClickLayout.visibility = webView?.visibility ?: View.GONE
        }
        viewHolder.itemView.messageTextView.setOnClickListener {
            // When the WebView is hidden, a tap on the text is forwarded to the overlay, whose
            // listener calls onItemClick.
            if (viewHolder.itemView.findViewById<WebView?>(R.id.webview_textview)?.visibility == View.GONE) {
                viewHolder.itemView.textClickLayout.performClick()
            }
        }

        if (item.profileSrc.isNotEmpty()) {
            val t = mDataStorageHelper.getToken()
            var finalUrl = if (item.profileSrc != null) item.profileSrc else ""
            // The rewrites below run only for absolute http(s) URLs while a session token exists.
            // Otherwise the URL is loaded unchanged.
            if (item.profileSrc != null && item.profileSrc.startsWith("http") && t != null) {
                // Route plugin file URLs through the web service endpoint
                if (finalUrl.contains("pluginfile.php") && !finalUrl.contains("webservice/pluginfile.php")) {
                    // The replace ignores case, so a path like /pluginfile.php/12/user/icon
                    // becomes /webservice/pluginfile.php/12/user/icon. The contains check above
                    // stops the prefix from being added twice.
                    finalUrl = finalUrl.replace("pluginfile.php", "webservice/pluginfile.php", true)
                }
                // Append the token only to URLs on the campus base URL that don't carry it yet
                if (isOnBaseUrl(finalUrl) &&
                    !finalUrl.contains("token=$t")) {
                    // If the URL cannot be rebuilt, it keeps its previous value and loads without
                    // the token.
                    try {
                        finalUrl = Uri.parse(finalUrl)
                            .buildUpon()
                            .appendQueryParameter("token", t)
                            .build()
                            .toString()
                    } catch (_: Exception) { }
                }
            }
            // The default profile drawable is shown as a placeholder while the remote avatar
            // loads.
            PicassoRequestHelper.configure(mPicasso.load(finalUrl)
                    .placeholder(R.drawable.ic_default_profile))
                .into(viewHolder.itemView.avatarImageView)
        } else
            mPicasso.load(R.drawable.ic_default_profile)
                .into(viewHolder.itemView.avatarImageView)
        if (likeEnabled) {
            viewHolder.itemView.likeImageView.setOnClickListener { listener?.onItemClick(item) }
            viewHolder.itemView.likeImageView.alpha = 1f
            // The like icon is tinted with the accent colour when the current user has liked the
            // post, and with the disabled colour otherwise.
            viewHolder.itemView.likeImageView.imageTintList = ColorStateList.valueOf(if (item.isLikedByMe) accentColor else disabledColor)
            viewHolder.itemView.replyTextView.setOnClickListener { listener?.onItemClick(item) }
        } else {
            // When likes are disabled, the click handlers and ripple foreground are removed and
            // the icon is dimmed to 20% alpha. INVISIBLE keeps the reply text's space in the
            // layout.
            viewHolder.itemView.likeImageView.setOnClickListener(null)
            viewHolder.itemView.likeImageView.foreground = null
            viewHolder.itemView.likeImageView.alpha = 0.2f
            viewHolder.itemView.likeImageView.imageTintList = ColorStateList.valueOf(hintColor)
            viewHolder.itemView.replyTextView.setOnClickListener(null)
            viewHolder.itemView.replyTextView.visibility = View.INVISIBLE
        }
        // The like count stays clickable in both modes and opens the item.
        viewHolder.itemView.likeTextView.setOnClickListener { listener?.onItemClick(item) }
        viewHolder.itemView.moreImageView.setOnClickListener { listener?.onMoreClick(item) }
        // Null likes show as 0.
        viewHolder.itemView.likeTextView.text = (item.likes?.size ?: 0).toString()
        viewHolder.itemView.profileLayout.setOnClickListener { listener?.onProfileClick(item) }
        try {
            // A null or non-Boolean unread value makes the cast throw, and the marker is then
            // hidden.
            viewHolder.itemView.unreadView.visibility = if (item.unread as Boolean) View.VISIBLE else View.GONE
        } catch (ignored: Exception) {
            holder.itemView.unreadView.visibility = View.GONE
        }
    }

    // A URL counts as on the base URL when the host matches ignoring case, the scheme matches if
    // the base has one, the port matches exactly (both -1 when absent) and the path starts with
    // the base path. For example, a base path of /campus accepts /campus/pluginfile.php but not
    // /other. Any parse failure, missing base URL or missing host returns false.
    private fun isOnBaseUrl(url: String): Boolean {
        return try {
            val base = Uri.parse(CampusContentUtils.getBaseUrl() ?: return false)
            val target = Uri.parse(url)
            val baseHost = base.host ?: return false
            baseHost.equals(target.host, true) &&
                (base.scheme == null || base.scheme.equals(target.scheme, true)) &&
                base.port == target.port &&
                (target.path ?: "").startsWith(base.path ?: "")
        } catch (_: Exception) {
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DiscussionViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_content_forum_discussion_post,
                    parent,
                    false
                )
        )
    }

    class DiscussionViewHolder(view: View) : RecyclerView.ViewHolder(view)
    interface DiscussionActionListener {
        fun onItemClick(item: ContentDiscussionItem)
        fun onProfileClick(contentItem: ContentDiscussionItem)
        fun onMoreClick(contentItem: ContentDiscussionItem)
    }
}
