/*
 * Binds forum posts to cards in a RecyclerView, filling author, date, reply count, subject,
 * message and avatar for each row and routing taps to an optional PostActionListener. Callers
 * assign items and every bind reads from it; reply counts come from the forum cache, and the
 * session token decorates HTML messages and avatar URLs. The three collaborators are pulled from
 * the application component when the adapter is constructed, so that component must exist first.
 * Views are looked up by id on each bind, and branches set both states of a view because holders
 * are recycled.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.PluginFileUrlChecker
import app.campus.listeners.TokenUtils
import app.content2.ForumDataCache
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.ContentDiscussion2Item
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class ForumPostAdapter(
    val context: Context,
    val forumId: Long,
    val listener: PostActionListener?
) : RecyclerView.Adapter<ForumPostAdapter.PostViewHolder>() {



    /**
     * Each collaborator is taken from its provider on the application component once per adapter
     * instance.
     */
    val picasso: Picasso = OnlineCampusApplication.appComponent.picasso.get()
    val dataStorageHelper: SessionStore = OnlineCampusApplication.appComponent.sessionStore.get()
    val forumReplyRepository: ForumDataCache = OnlineCampusApplication.appComponent.forumDataCacheProvider.get()

    /**
     * Host callbacks, both given the tapped post; the adapter accepts a null listener, and then
     * taps do nothing.
     */
    interface PostActionListener {
        fun onPostSelected(item: ContentDiscussion2Item)
        fun onReplyRequested(item: ContentDiscussion2Item)
    }

    /**
     * Plain property: assigning a new list does not by itself notify the RecyclerView of the
     * change.
     */
    var items: List<ContentDiscussion2Item> = emptyList()

    override fun getItemCount(): Int = items.size



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_forum_discussion_post2, parent, false)
        return PostViewHolder(view)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val item = items[position]

        // The card and the text overlay report the same post selection.
        holder.itemView.findViewById<MaterialCardView>(id.dataLayout).setOnClickListener { listener?.onPostSelected(item) }

        holder.itemView.findViewById<FrameLayout>(id.textClickLayout).setOnClickListener { listener?.onPostSelected(item) }

        val userNameTextView = holder.itemView.findViewById<AppCompatTextView>(id.userNameTextView)
        userNameTextView.text = item.userFullName
        val dateTextView = holder.itemView.findViewById<AppCompatTextView>(id.dateTextView)
        dateTextView.visibility = View.VISIBLE

        // created is in seconds and is scaled to milliseconds before formatting, e.g. 90 becomes
        // 90000; if formatting throws, modified is tried the same way, and if that throws too the
        // date view is hidden.
        try {
            dateTextView.text =
                Utils.formatTimestampWithPattern(item.created * 1000, "MM/dd/yy hh:mm a z")
        } catch (e: Exception) {
            try {
                dateTextView.text =
                    Utils.formatTimestampWithPattern(item.modified * 1000, "MM/dd/yy hh:mm a z")
            } catch (e: Exception) {
                dateTextView.visibility = View.GONE
            }
        }

        // Uses the cache's descendant count for this post; exactly 1 picks the singular string,
        // and any other count, including 0, fills the plural string's placeholder, e.g. 3 gives
        // the count 3.
        val replyCount = forumReplyRepository.countDescendants(forumId, item.id, 0)
        holder.itemView.findViewById<AppCompatTextView>(id.replyCountText).text = if (replyCount == 1) {
            context.getString(R.string.forum_discussion_one_reply)
        } else {
            context.getString(R.string.forum_discussion_reply_count, replyCount)
        }

        val subjectTextView = holder.itemView.findViewById<AppCompatTextView>(id.subjectTextView)
        subjectTextView.text = item.subject
        // An empty subject collapses its view with GONE so no blank line is left.
        subjectTextView.visibility = if (item.subject.isEmpty()) View.GONE else View.VISIBLE

        // Render the message as HTML or as plain spanned text
        val messageTextView =
            holder.itemView.findViewById<AppCompatTextView>(id.messageTextView)
        // If the message view is not found the message is left unset. Text with HTML tags goes to
        // the token-aware HTML setter, using an empty token when none is stored; otherwise spanned
        // text is shown and the WebView sibling in the same parent is hidden so only the text view
        // displays the message.
        messageTextView?.let { tv ->
            if (Utils.containsHtmlTags(item.message)) {
                val message = item.message
                Utils.setHtmlWithToken(context, tv, message, dataStorageHelper.getToken() ?: "")
            } else {
                Utils.setSpannedTextToTextView(item.message, tv)
                tv.visibility = TextView.VISIBLE
                val parent = tv.parent as ViewGroup
                parent.findViewById<WebView?>(R.id.webview_textview)?.visibility = View.GONE
            }
        }

        val rawUserPictureUrl = item.userPictureUrl
        // Null or empty URLs load the default profile drawable; a URL is rewritten only when a
        // token is stored and it starts with http.
        if (!rawUserPictureUrl.isNullOrEmpty()) {
            val token = dataStorageHelper.getToken()
            var effectiveUrl: String = rawUserPictureUrl
            if (token != null && effectiveUrl.startsWith("http")) {
                val isPluginFile =
                    PluginFileUrlChecker.isPluginFileUrl(effectiveUrl, "url", token, "token", effectiveUrl, "pluginfile.php", false, 2)
                if (isPluginFile && !effectiveUrl.contains("webservice/pluginfile.php")) {
                    effectiveUrl = effectiveUrl.replace("pluginfile.php", "webservice/pluginfile.php", true)
                }
                // Append the token to campus URLs that don't carry it yet
                val host = CampusContentUtils.getBaseUrl()
                // The token is appended only to URLs that contain the base URL, pass isOnSite and
                // lack a token parameter; Uri.Builder adds ? or & as needed, e.g. a.png?x=1
                // becomes a.png?x=1&token=T, and a parse failure keeps the URL unchanged.
                if (effectiveUrl.contains(host) && Utils.isOnSite(effectiveUrl) && !TokenUtils.hasTokenParam("token=", token, effectiveUrl, false, 2)) {
                    try {
                        val uri = Uri.parse(effectiveUrl)
                        effectiveUrl = uri.buildUpon()
                            .appendQueryParameter("token", token)
                            .build()
                            .toString()
                    } catch (e: Exception) { /* keep original */ }
                }
            }
            // The request, with the default profile drawable as placeholder, passes through
            // PicassoRequestHelper.configure before loading into the avatar view.
            PicassoRequestHelper.configure(picasso.load(effectiveUrl)
                .placeholder(R.drawable.ic_default_profile))
                .into(holder.itemView.findViewById<AppCompatImageView>(id.avatarImageView))
        } else {
            picasso.load(R.drawable.ic_default_profile)
                .into(holder.itemView.findViewById<AppCompatImageView>(id.avatarImageView))
        }

        // Both branches set listener and visibility because a recycled holder may still carry the
        // previous post's reply listener; INVISIBLE keeps the reply slot's space in the row.
        if (item.canReply) {
            holder.itemView.findViewById<AppCompatTextView>(id.replyTextView).setOnClickListener { listener?.onReplyRequested(item) }
            holder.itemView.findViewById<AppCompatTextView>(id.replyTextView).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<AppCompatTextView>(id.replyTextView).setOnClickListener(null)
            holder.itemView.findViewById<AppCompatTextView>(id.replyTextView).visibility = View.INVISIBLE
        }
        
        // A new ProfileClickListener built from this adapter and the item is attached on every
        // bind.
        holder.itemView.findViewById<LinearLayout>(id.profileLayout).setOnClickListener(ProfileClickListener(this, item))
    }

    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
