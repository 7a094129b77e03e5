/*
 * Shows the messages of one conversation in a RecyclerView, choosing an incoming or outgoing row
 * layout by comparing each sender with the stored user id. The conversation and memberMap, keyed
 * by sender user id, must be set before rows bind. onBindViewHolder also looks at the next message
 * to decide which rows end a group and so show the avatar, sender name, time and date label.
 * Avatars load through Picasso, with the stored token added to matching URLs. MessageDiffCallback
 * compares two conversation snapshots by message id, and avatar taps reach OnMemberClickListener
 * with the tapped member.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.campus.listeners.PicassoRequestHelper
import app.di.AppComponent
import kotlinx.android.synthetic.main.item_conversation_message.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class ConversationAdapter(private val context: Context, private val listener: OnMemberClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Source of every row, indexed directly by adapter position; when it or its messages list is
     * null the adapter reports zero items, and onBindViewHolder asserts each entry is non-null.
     */
    var conversation: ConversationItem? = null
    /**
     * A message whose sender has no entry here shows an empty name and the default avatar, and a
     * tap on that avatar does nothing.
     */
    val memberMap: MutableMap<Long, ConversationMemberItem> = mutableMapOf()

    private val picasso = OnlineCampusApplication.getAppComponent().picassoProvider.get()
    private val dataStorageHelper = OnlineCampusApplication.getAppComponent().dataStorageHelperProvider.get()

    init {
        // With stable ids off, RecyclerView does not rely on the ids from getItemId to match rows
        // across data changes.
        setHasStableIds(false)
    }

    override fun getItemViewType(position: Int): Int {
        val message = conversation?.messages?.get(position)
        // A null message also gets type 1, since its null userIdFrom never equals the stored user
        // id; only the current user's own messages get type 0.
        return if (message?.userIdFrom != dataStorageHelper.getUserId()) 1 else 0
    }

    /**
     * Returns the message id at this position, or NO_ID when the list or that entry is null.
     */
    override fun getItemId(position: Int): Long {
        if (conversation?.messages != null && conversation!!.messages!![position] != null) {
            return conversation!!.messages!![position]!!.id
        }
        return RecyclerView.NO_ID
    }

    override fun getItemCount(): Int {
        return conversation?.messages?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Type 0 is the current user's message; every other type, including any unexpected
            // value, gets the incoming layout.
            0 -> OutgoingMessageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_conversation_my_message,
                    parent,
                    false
                )
            )
            else -> {
                IncomingMessageViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_conversation_message,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseMessageViewHolder).run {
            val messages = conversation?.messages
            if (messages != null) {
                val message = messages[position]!!
                val text = message.text
                val date = message.timeCreated

                // The || short-circuits, so position + 1 is read only when this is not the last
                // row. Times are in seconds: if this message was created at 1000 and the next at
                // 930, the gap is 70, which is above 60, so this row ends a group.
                val lastInGroup = position == conversation!!.messages!!.size - 1 || date - conversation!!.messages!![position + 1]!!.timeCreated > 60
                // True on the last row, or when this message and the next fall on different
                // day-of-month values in the device time zone; only the "dd" field is compared, so
                // 09:00 and 23:00 on the 4th match.
                val lastDateInGroup = position == conversation!!.messages!!.size - 1 || SimpleDateFormat("dd", Locale.US).format(Calendar.getInstance().apply {
                    timeInMillis = date * 1000
                    timeZone = TimeZone.getDefault()
                }.time) != SimpleDateFormat("dd", Locale.US).format(Calendar.getInstance().apply {
                    timeInMillis = conversation!!.messages!![position + 1]!!.timeCreated * 1000
                    timeZone = TimeZone.getDefault()
                }.time)

                // Stays false for outgoing rows, so for them the time below shows only when
                // lastInGroup holds.
                var showPhoto = false
                when (holder) {
                    is IncomingMessageViewHolder -> {
                        val memberItem = memberMap[message.userIdFrom]

                        // Hidden only when all three hold: same group, same day and the next
                        // message from the same sender, so the avatar and name appear once, on the
                        // last message of a run.
                        showPhoto = !(!lastInGroup && !lastDateInGroup && conversation!!.messages!![position + 1]!!.userIdFrom == message!!.userIdFrom)

                        if (showPhoto) {
                            // Reset to the default image before any load because holders are
                            // recycled and may still show another sender's photo; an empty URL
                            // leaves this image in place.
                            holder.itemView.photoImageView.setImageResource(R.drawable.ic_default_profile)
                            holder.itemView.photoImageView.visibility = View.VISIBLE

                            var url = memberItem?.profileImageUrl ?: ""
                            if (url.isNotEmpty()) {
                                val token = dataStorageHelper.getToken() ?: ""

                                // Rewriting and token handling apply only to URLs starting with
                                // "http"; other non-empty values go to Picasso unchanged.
                                if (url.startsWith("http")) {
                                    // Turns a plain pluginfile.php path into its
                                    // webservice/pluginfile.php form, skipping URLs already in
                                    // that form so the replacement is not applied twice.
                                    if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php")
                                    ) {
                                        url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
                                    }

                                    // The token is appended only for URLs containing the base URL
                                    // that Utils.isOnSite accepts and that do not already carry
                                    // this exact token parameter, so rebinding does not add it
                                    // again.
                                    if (url.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(url) && !url.contains("token=$token")) {
                                        try {
                                            val uri = Uri.parse(url).buildUpon()
                                            uri.appendQueryParameter("token", token)
                                            url = uri.build().toString()
                                        } catch (e: Exception) {
                                            // keep the URL without the token
                                        }
                                    }
                                }

                                PicassoRequestHelper.configure(
                                    picasso
                                        .load(url)
                                        .placeholder(R.drawable.ic_default_profile)
                                )
                                    .into(holder.itemView.photoImageView)
                            }
                            // The listener captures memberItem, which may be null;
                            // ConversationMemberClickListener then ignores the tap.
                            holder.itemView.photoImageView.setOnClickListener(ConversationMemberClickListener(memberItem))
                        } else {
                            // INVISIBLE rather than GONE keeps the avatar's space, so message
                            // bubbles within a run stay aligned.
                            holder.itemView.photoImageView.visibility = View.INVISIBLE
                        }

                        if (showPhoto) {
                            holder.itemView.userNameTextView.text = memberItem?.fullName ?: ""
                            holder.itemView.userNameTextView.visibility = View.VISIBLE
                        } else {
                            // GONE removes the name's space, unlike the avatar, so grouped
                            // messages sit closer together.
                            holder.itemView.userNameTextView.visibility = View.GONE
                        }
                    }
                }

                // A null result from HtmlUtils.fromHtml yields empty text rather than leaving the
                // recycled row's previous message.
                holder.itemView.messageTextView.text = HtmlUtils.fromHtml(text)?.toString()?.let { HtmlUtils.cleanText(it) } ?: ""

                // The date label shows only on rows where the day changes or the list ends.
                if (lastDateInGroup) {
                    // date is in seconds, so it is scaled to milliseconds before being subtracted
                    // from the current clock.
                    val elapsed = System.currentTimeMillis() - date * 1000

                    // Buckets use elapsed time rather than calendar days: under 86,400,000 ms (24
                    // hours) shows the today string, under 172,800,000 ms the yesterday string,
                    // and anything older a MM/dd/yy date in the device time zone.
                    val dateText = if (elapsed < (1000 * 60 * 60 * 24)) {
                        context.getString(R.string.conversations_messages_time_today)
                    } else if (elapsed < (1000 * 60 * 60 * 24) * 2) {
                        context.getString(R.string.conversations_messages_time_yesterday)
                    } else {
                        SimpleDateFormat(
                            "MM/dd/yy",
                            Locale.US
                        ).format(Calendar.getInstance().apply {
                            timeInMillis = date * 1000
                            timeZone = TimeZone.getDefault()
                        }.time)
                    }
                    holder.itemView.dateTextView.text = dateText
                    holder.itemView.dateTextView.visibility = View.VISIBLE
                } else {
                    holder.itemView.dateTextView.visibility = View.GONE
                }

                // An incoming row that shows its avatar always shows the time too; otherwise the
                // time appears only at the end of a group, formatted as 24-hour HH:mm in the
                // device time zone.
                if (!showPhoto && !lastInGroup) {
                    holder.itemView.timeTextView.visibility = View.GONE
                } else {
                    holder.itemView.timeTextView.text = SimpleDateFormat(
                        "HH:mm",
                        Locale.US
                    ).format(Calendar.getInstance().apply {
                        timeInMillis = date * 1000
                        timeZone = TimeZone.getDefault()
                    }.time)
                    holder.itemView.timeTextView.visibility = View.VISIBLE

                }
            }
        }
    }

    /**
     * Feeds DiffUtil the changes between two conversation snapshots; a missing conversation or
     * message list counts as empty.
     */
    internal class MessageDiffCallback(private val oldConversation: ConversationItem?, private val newConversation: ConversationItem?) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldConversation?.messages?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newConversation?.messages?.size ?: 0
        }

        /**
         * Matches messages by id; a null entry at either position never matches.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldMessage = oldConversation?.messages?.get(oldItemPosition) ?: return false
            val newMessage = newConversation?.messages?.get(newItemPosition) ?: return false
            return oldMessage.id == newMessage.id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldMessage = oldConversation?.messages?.get(oldItemPosition) ?: return false
            val newMessage = newConversation?.messages?.get(newItemPosition) ?: return false
            return oldMessage.id == newMessage.id
        }

    }

    /**
     * Receives the member behind a tapped avatar; it is not called when the sender has no
     * memberMap entry.
     */
    interface OnMemberClickListener {
        fun onMemberClick(member: ConversationMemberItem)
    }

    /**
     * Shared type so onBindViewHolder can cast every holder once before branching on the incoming
     * subtype.
     */
    internal open class BaseMessageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    internal class IncomingMessageViewHolder(view: View) : BaseMessageViewHolder(view)

    internal class OutgoingMessageViewHolder(view: View) : BaseMessageViewHolder(view)

    /**
     * Declared inner so it can reach the adapter's listener.
     */
    private inner class ConversationMemberClickListener(private val member: ConversationMemberItem?) : View.OnClickListener {
        override fun onClick(v: View) {
            member?.let { listener.onMemberClick(it) }
        }
    }

}
