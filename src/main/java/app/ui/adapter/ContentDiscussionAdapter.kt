/*
 * Binds forum discussion items into cards of a RecyclerView, using one inflated layout per row.
 * Each bind looks up its views by id and fills in the name, the posted and last-reply dates, the
 * reply count, the subject, the message and the flags. It also attaches click listener objects
 * that hold this adapter and the row's item, so they can reach the optional listener when tapped.
 * Before Picasso loads the avatar, plugin file links are moved onto the web service path, and
 * links on the campus base URL get the session token as a query parameter.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.analytics.SessionStore
import app.di.AppComponent
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.PluginFileUrlChecker
import app.campus.listeners.TokenUtils

class ContentDiscussionAdapter(
    val context: Context,
    val readOnly: Boolean,
    val listener: ContentDiscussionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Source of every row: getItemCount reports its size and onBindViewHolder indexes it by
     * position.
     */
    var items: List<ContentDiscussion2Item> = emptyList()
    
    lateinit var picasso: Picasso
    lateinit var dataStorageHelper: SessionStore
    
    /**
     * Both lateinit fields are filled here, so they are ready before any bind. This requires
     * OnlineCampusApplication.appComponent to be set up before the adapter is constructed.
     */
    init {
        val appComponent = OnlineCampusApplication.appComponent
        picasso = appComponent.picassoProvider.get()
        dataStorageHelper = appComponent.dataStorageHelperProvider.get()
    }
    
    override fun getItemCount(): Int = items.size
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_forum_discussion2, parent, false)
        return ContentDiscussionViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates a ContentDiscussionViewHolder for
        // every view type.
        val viewHolder = holder as ContentDiscussionViewHolder
        val item = items[position]
        
        // The whole card and the text area each get their own listener. A tap on the card ends in
        // the listener's onItemClick.
        viewHolder.itemView.findViewById<MaterialCardView>(R.id.dataLayout).setOnClickListener(
            ContentDiscussionItemClickListener(this, item)
        )
        
        viewHolder.itemView.findViewById<FrameLayout>(R.id.textClickLayout)
            .setOnClickListener(DiscussionItemClickListener(this, item))
        
        // User name
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.userNameTextView).text = item.userFullName
        
        // Date
        val postedDate = try {
            // Timestamps are in seconds and are multiplied to milliseconds, so 1700000000 becomes
            // 1700000000000. If formatting created throws, modified is tried, and if that also
            // throws, the empty string hides the date view.
            Utils.formatTimestampWithPattern(item.created*1000, "MM/dd/yy hh:mm a z")
        } catch (e: Exception) {
            try {
                Utils.formatTimestampWithPattern(item.modified*1000, "MM/dd/yy hh:mm a z")
            } catch (e2: Exception) {
                ""
            }
        }
        if(postedDate.isEmpty()) {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.dateTextView).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.dateTextView).text = context.getString(R.string.forum_discussion_posted, postedDate)
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.dateTextView).visibility = View.VISIBLE
        }
        
        // Last reply date
        val replyDate = try {
            // The last-reply date has no fallback: a formatting failure yields an empty string and
            // hides the view.
            Utils.formatTimestampWithPattern(item.timeModified*1000, "MM/dd/yy hh:mm a z")
        } catch (e: Exception) {
            ""
        }
        if(replyDate.isEmpty()) {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.lastReplyTextView).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.lastReplyTextView).text = context.getString(R.string.forum_discussion_last_reply, replyDate)
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.lastReplyTextView).visibility = View.VISIBLE
        }
        
        // Reply count
        val replyCount = if(item.numReplies != -1) {
            item.numReplies
        } else {
            0
        }
        // A numReplies of -1 counts as 0. Exactly 1 uses the singular string, and every other
        // count, including 0, goes through the formatted reply_count string.
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.replyCountText).text = if (replyCount == 1)
            context.getString(R.string.forum_discussion_one_reply)
        else
            context.getString(R.string.forum_discussion_reply_count, replyCount)
        
        // Subject
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.subjectTextView).text = item.subject
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.subjectTextView).visibility = if(item.subject.isNotEmpty()) View.VISIBLE else View.GONE
        
        // Message
        val messageView = viewHolder.itemView.findViewById<AppCompatTextView>(R.id.messageTextView)
        if (messageView != null) {
            val utils = Utils
            // HTML messages go to setHtmlWithToken with the stored token, or with an empty string
            // when none is stored. Plain messages are set as spanned text and made visible, and
            // the WebView sibling in the same parent is hidden.
            if (utils.containsHtmlTags(item.message)) {
                utils.setHtmlWithToken(
                    context, messageView, item.message,
                    dataStorageHelper.getToken() ?: ""
                )
            } else {
                utils.setSpannedTextToTextView(item.message, messageView)
                messageView.visibility = View.VISIBLE
                val cardContent = messageView.parent as ViewGroup
                cardContent.findViewById<WebView>(R.id.webview_textview)?.visibility = View.GONE
            }
        }
        
        // Avatar
        val avatarUrl = item.userPictureUrl
        if (avatarUrl != null && avatarUrl.isNotEmpty()) {
            val pictureUrl = item.userPictureUrl
            val token = dataStorageHelper.getToken()
            var forumImageUrlToDisplay = pictureUrl ?: ""
            // Plugin file URLs are routed through the web service path and carry the user token
            if (pictureUrl != null && pictureUrl.startsWith("http") && token != null) {
                // Only links starting with http are rewritten, and only when a token is stored.
                // The plugin file rewrite is skipped when the URL already holds the web service
                // path, and replace with ignoreCase swaps every match.
                if (PluginFileUrlChecker.isPluginFileUrl(
                        forumImageUrlToDisplay, "url", token, "token", forumImageUrlToDisplay, "pluginfile.php", false, 2
                    ) && !forumImageUrlToDisplay.contains("webservice/pluginfile.php")
                ) {
                    forumImageUrlToDisplay = forumImageUrlToDisplay.replace("pluginfile.php", "webservice/pluginfile.php", true)
                }
                // The token is appended only to URLs on the campus base URL that have no token
                // parameter yet. If Uri building throws, the URL keeps its earlier form.
                if (isOnBaseUrl(forumImageUrlToDisplay) && !TokenUtils.hasTokenParam("token=", token, forumImageUrlToDisplay, false, 2)) {
                    try {
                        val uri = Uri.parse(forumImageUrlToDisplay).buildUpon()
                        uri.appendQueryParameter("token", token)
                        forumImageUrlToDisplay = uri.build().toString()
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
            // The request goes to PicassoRequestHelper.configure with the default profile
            // placeholder already set, and .into is called on what configure returns. A null or
            // empty URL skips this path and loads the placeholder drawable directly.
            PicassoRequestHelper.configure(
                    picasso
                        .load(forumImageUrlToDisplay)
                        .placeholder(R.drawable.ic_default_profile)
                )
                .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.avatarImageView))
        } else {
            picasso
                .load(R.drawable.ic_default_profile)
                .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.avatarImageView))
        }
        
        // Profile tapped
        viewHolder.itemView.findViewById<LinearLayout>(R.id.profileLayout).setOnClickListener(
            DiscussionProfileClickListener(this, item)
        )
        
        // Starred
        viewHolder.itemView.findViewById<ImageView>(R.id.starImageView).visibility = if(item.starred) View.VISIBLE else View.GONE
        
        // Pinned
        viewHolder.itemView.findViewById<ImageView>(R.id.pinImageView).visibility = if(item.pinned) View.VISIBLE else View.GONE
        
        // Locked
        viewHolder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = if(item.locked) View.VISIBLE else View.GONE
        
        // More menu
        if(readOnly || item.canFavourite || item.canLock) {
            // The more button shows when the adapter is read-only or the item can be favourited or
            // locked. Its listener receives the holder as well as the item.
            viewHolder.itemView.findViewById<ImageView>(R.id.moreImageView).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.moreImageView).setOnClickListener(
                DiscussionMoreMenuListener(this, viewHolder, item)
            )
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.moreImageView).visibility = View.GONE
        }
    }
    
    /**
     * Returns true only when the hosts match ignoring case, the ports match and the URL starts
     * with the base URL string. Uri.port is -1 when no port is written, so an explicit port on one
     * side and none on the other count as different.
     */
    private fun isOnBaseUrl(url: String): Boolean {
        val baseUrl = CampusContentUtils.baseUrl
        val baseUri = Uri.parse(baseUrl)
        val targetUri = Uri.parse(url)
        val baseHost = baseUri.host ?: return false
        return baseHost.equals(targetUri.host, ignoreCase = true) &&
            baseUri.port == targetUri.port &&
            url.startsWith(baseUrl, ignoreCase = true)
    }
    
    class ContentDiscussionViewHolder(view: View) : RecyclerView.ViewHolder(view)
    
    /**
     * ContentDiscussionItemClickListener calls onItemClick when a card is tapped.
     */
    interface ContentDiscussionListener {
        fun onItemClick(item: ContentDiscussion2Item)
        fun onProfileClick(item: ContentDiscussion2Item)
        fun onFavouriteClick(item: ContentDiscussion2Item)
        fun onMoreClick(item: ContentDiscussion2Item)
    }
}
