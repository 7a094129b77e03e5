/*
 * Renders forum discussion rows for a RecyclerView. Each row shows the author's name and avatar,
 * posted and last-reply times, counts of replies, contributors and views, the message body, the
 * group, subscription state, an unread marker and a pin. Colours are resolved once from the
 * constructor context, and Picasso and the session store come from the application component in
 * init. The session token rewrites avatar URLs as for classmates. Taps on the row, message text,
 * text overlay and subscribe card all go to onItemClicked, and the profile area goes to
 * onProfileClicked.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import app.campus.listeners.PicassoRequestHelper
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_content_forum_discussion.view.*

class DiscussionAdapter(
    internal val mContext: Context,
    internal val listener: DiscussionClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: SessionStore

    var items: List<ContentDiscussionItem> = emptyList()

    // These are resolved once at construction from mContext and reused for every subscribe card.
    private val primaryColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
    private val disabledColor = ContextCompat.getColor(mContext, R.color.disabledColor)

    init {
        val appComponent =  OnlineCampusApplication.getAppComponent()
        mPicasso = appComponent.picassoProvider.get()
        mDataStorageHelper = appComponent.dataStorageHelperProvider.get()
    }

    interface DiscussionClickListener {
        fun onItemClicked(item: ContentDiscussionItem)
        fun onProfileClicked(item: ContentDiscussionItem)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_content_forum_discussion, parent, false)
        return DiscussionViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val discussion = items[position]
        holder as DiscussionViewHolder

        // The like area is hidden on every row.
        holder.itemView.likeLayout.visibility = View.GONE

        // Both the data area and the text overlay report the whole discussion as an item click.
        holder.itemView.dataLayout.setOnClickListener {
            listener?.onItemClicked(discussion)
        }

        holder.itemView.textClickLayout.setOnClickListener {
            listener?.onItemClicked(discussion)
        }

        holder.itemView.userNameTextView.text =
            "${discussion.firstName} ${discussion.lastName}"

        // Timestamps are in seconds
        val modifiedDate = try {
            // Seconds are scaled to milliseconds, so 1700000000 becomes 1700000000000. The result
            // is formatted as month/day/two-digit year, 12-hour time, AM/PM marker and zone.
            Utils.formatTimestampWithPattern(discussion.created.toLong() * 1000, "MM/dd/yy hh:mm a z")
        } catch (e: Exception) {
            // If converting or formatting created throws, modified is tried instead; if that also
            // throws, the result is empty.
            try {
                Utils.formatTimestampWithPattern(discussion.modified.toLong() * 1000, "MM/dd/yy hh:mm a z")
            } catch (e: Exception) {
                ""
            }
        }

        // An empty result hides the posted line instead of showing the label with no date.
        if (modifiedDate.isNullOrEmpty()) {
            holder.itemView.dateTextView.visibility = View.GONE
        } else {
            holder.itemView.dateTextView.text =
                mContext.getString(R.string.forum_discussion_posted, modifiedDate)
            holder.itemView.dateTextView.visibility = View.VISIBLE
        }

        // A null timeModified and a failed conversion both give an empty string, which hides the
        // last-reply line below.
        val timeModified = try {
            discussion.timeModified?.let {
                Utils.formatTimestampWithPattern(it.toLong() * 1000, "MM/dd/yy hh:mm a z")
            } ?: ""
        } catch (e: Exception) {
            ""
        }

        if (timeModified.isNullOrEmpty()) {
            holder.itemView.lastReplyTextView.visibility = View.GONE
        } else {
            holder.itemView.lastReplyTextView.text =
                mContext.getString(R.string.forum_discussion_last_reply, timeModified)
            holder.itemView.lastReplyTextView.visibility = View.VISIBLE
        }

        var repliesCount = discussion.repliesCount
        // A count of -1 is shown as zero replies.
        if (repliesCount == -1) repliesCount = 0

        // Exactly 1 picks the singular string, and every other value, including 0, goes through
        // the count format.
        holder.itemView.replyCountText.text = if (repliesCount == 1) {
            mContext.getString(R.string.forum_discussion_one_reply)
        } else {
            mContext.getString(R.string.forum_discussion_reply_count, repliesCount)
        }

        holder.itemView.subjectTextView.text = discussion.subject

        // This runs only when the message view exists. After Utils.setContent fills it,
        // textClickLayout takes the visibility of a WebView with id webview_textview in the
        // message view's parent, or GONE when there is none.
        holder.itemView.messageTextView?.run {
            Utils.setContent(discussion.message, this)
            val container = parent as ViewGroup
            holder.itemView.textClickLayout.visibility =
                container.findViewById<WebView>(R.id.webview_textview)?.visibility ?: View.GONE
        }

        // Taps on the message text replay a click on dataLayout, which ends in onItemClicked.
        holder.itemView.messageTextView.setOnClickListener {
            holder.itemView.dataLayout.performClick()
        }

        // Null contributor and view counts are shown as zero, with the same singular rule as
        // replies.
        val contributorsCount = discussion.contributorsCount ?: 0
        holder.itemView.contributorsCountText.text =
            if (contributorsCount == 1) {
                mContext.getString(R.string.forum_discussion_one_contributor)
            } else {
                mContext.getString(R.string.forum_discussion_contributors_count, contributorsCount)
            }

        val viewsCount = discussion.views ?: 0
        holder.itemView.viewsCountText.text =
            if (viewsCount == 1) {
                mContext.getString(R.string.forum_discussion_one_view)
            } else {
                mContext.getString(R.string.forum_discussion_views_count, viewsCount)
            }

        // Token handling matches the classmate avatars. Only http URLs with a stored token change:
        // pluginfile.php moves to webservice/pluginfile.php unless already there. The token query
        // parameter is then appended to on-site URLs under the base URL that lack it.
        if (discussion.profileSrc.length > 0) {
            var url = discussion.profileSrc
            val token = mDataStorageHelper.getToken()
            url?.let {
                if (it.startsWith("http") && token != null) {
                    if (it.contains("pluginfile.php") && !it.contains("webservice/pluginfile.php")) {
                        url = it.replace(
                            "pluginfile.php",
                            "webservice/pluginfile.php",
                            true
                        )
                    }
                    if (url.startsWith(CampusContentUtils.baseUrl) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                        // On a parse failure url keeps its path-rewritten value.
                        try {
                            url = Uri.parse(url).buildUpon()
                                .appendQueryParameter("token", token)
                                .build()
                                .toString()
                        } catch (_: Exception) {
                        }
                    }
                }
            }

            PicassoRequestHelper.configure(
                mPicasso
                    .load(url)
                    .placeholder(R.drawable.ic_default_profile)
            ).into(holder.itemView.avatarImageView)
        } else {
            // An empty profileSrc loads the default profile drawable.
            mPicasso.load(R.drawable.ic_default_profile).into(holder.itemView.avatarImageView)
        }

        holder.itemView.profileLayout.setOnClickListener {
            listener?.onProfileClicked(discussion)
        }

        // The group row is hidden for a null or empty groupName. The text is cleared in that case,
        // so a recycled row shows no old name.
        holder.itemView.groupLayout.visibility =
            if (discussion.groupName.isNullOrEmpty()) View.GONE else View.VISIBLE

        holder.itemView.groupNameTextView.text = discussion.groupName ?: ""

        // A null or empty subscriptionId gives the disabled colour and the subscribe label; any
        // other value gives the primary colour and the subscribed label.
        holder.itemView.subscribeCardView.visibility = View.VISIBLE
        holder.itemView.subscribeCardView.setCardBackgroundColor(
            if (discussion.subscriptionId.isNullOrEmpty()) {
                disabledColor
            } else {
                primaryColor
            }
        )

        holder.itemView.subscribeTextView.setText(
            if (discussion.subscriptionId.isNullOrEmpty()) {
                R.string.forum_discussion_subscribe
            } else {
                R.string.forum_discussion_subscribed
            }
        )

        // The subscribe card has no callback of its own and reports an item click.
        holder.itemView.subscribeCardView.setOnClickListener {
            listener?.onItemClicked(discussion)
        }

        // The marker is hidden only when unread is null or its string form is empty, so a numeric
        // 0 would still print as "0" and show it.
        holder.itemView.unreadView.visibility =
            if (discussion.unread?.toString().isNullOrEmpty()) View.GONE else View.VISIBLE

        // Only the exact string "1" shows the pin.
        holder.itemView.pinImageView.visibility =
            if (discussion.pinned == "1") View.VISIBLE else View.GONE
    }

    class DiscussionViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
