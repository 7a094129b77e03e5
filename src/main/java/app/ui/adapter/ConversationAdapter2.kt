/*
 * Shows conversations in a RecyclerView, filling each row with name, last message, photo, relative
 * date and unread, favourite and divider markers, and passing row, favourite and delete taps to a
 * ConversationListener. Group rows (type 2) are closed and locked against swiping. Other rows
 * register their SwipeLayout in a shared SwipeStateManager under the item's hashCode text, so a
 * remembered open or closed state comes back when a recycled view is bound again. Photo URLs on
 * the campus base URL are moved to the webservice path and given the session token before Picasso
 * loads them.
 */
package app.ui.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.getsmarter.onlinecampus.R as AppR
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.ConversationItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.view.swipe_layout.SwipeLayout
import com.ixletix.online.campus.view.swipe_layout.SwipeStateManager
import app.analytics.SessionStore
import app.campus.listeners.PicassoRequestHelper
import app.di.AppComponent
import swipe.DragStateListener

class ConversationAdapter2(private val context: Context, internal val listener:ConversationListener) : RecyclerView.Adapter<ConversationAdapter2.ConversationViewHolder>() {

    /**
     * Read directly by getItemCount and onBindViewHolder; assigning a new list does not notify the
     * adapter by itself.
     */
    var conversations: List<ConversationItem> = ArrayList()
    /**
     * Shared by every row: layouts maps a key to a SwipeLayout, states holds a code per key and
     * lockedKeys lists keys whose drag is locked.
     */
    internal val swipeStates:SwipeStateManager= SwipeStateManager()
    lateinit var picasso: Picasso

    lateinit var dataStorageHelper: SessionStore

    init {
        // Picasso and SessionStore are fetched once here, so the app component must be available
        // when the adapter is built.
        OnlineCampusApplication.getAppComponent().let {
            picasso=it.picassoProvider.get()
            dataStorageHelper=it.dataStorageHelperProvider.get()
        }

        swipeStates.closeOthers=true

    }
    override fun getItemCount(): Int {
        return conversations.size
    }

    override fun onBindViewHolder(holder: ConversationViewHolder, position: Int) {
        var profileImage:String?=null
        val item=conversations[position]

        // type 2 is a group conversation
        if(item.type==2){
            profileImage=item.imageUrl
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).let {
                // A recycled layout may still be stored under the key of a one-to-one row and be
                // left open. It is dropped from there, its drag is cancelled and it is shown closed.
                swipeStates.layouts.values.remove(it)
                it.aborted=true
                it.helper.abort()
                it.setDragStateChangeListener(DragStateListener(swipeStates, "${item.hashCode()}", it))
                it.close(false)
                it.isLockDrag=true
            }
            holder.itemView.findViewById<MaterialTextView>(R.id.userNameTextView).text=item.name
            holder.itemView.findViewById<MaterialTextView>(R.id.subNameTextView).text=item.subName
            holder.itemView.findViewById<MaterialTextView>(R.id.subNameTextView).isVisible=true
        }
        else {
            // One-to-one rows take name and photo from the first member; with no members the name
            // is empty and no photo URL is set.
            item.members?.getOrNull(0)?.let {
                profileImage=it.profileImageUrl
            }
            holder.itemView.findViewById<MaterialTextView>(R.id.userNameTextView).text=item.members?.getOrNull(0)?.fullName?:""
            holder.itemView.findViewById<MaterialTextView>(R.id.subNameTextView).isVisible=false
            // Two items with the same hashCode share one key and so one stored swipe state.
            val key = "${item.hashCode()}"
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeLayout).let {
                if(it.layoutCount<2)
                    it.requestLayout()
                // Removing before storing leaves each SwipeLayout under only the key it was last
                // bound to.
                swipeStates.layouts.values.remove(it)
                swipeStates.layouts[key] = it
                // Any drag still tracked by helper is aborted before the listener for the new key
                // is attached.
                it.aborted=true
                it.helper.abort()
                it.setDragStateChangeListener(
                    DragStateListener(
                        swipeStates,
                        key,
                        it
                    )
                )
                // restore the remembered swipe state of this item
                if (!swipeStates.states.containsKey(key)) {
                    // An unseen key starts at code 0 and the row is shown closed.
                    swipeStates.states[key] = 0
                    it.close(false)
                } else {
                    // Codes 0, 1 and 4 close the row; any other stored code, for example 2, opens
                    // it without animation.
                    when (swipeStates.states[key]) {
                        0, 1, 4 -> {
                            it.close(false)
                        }
                        else -> {
                            it.open(false)
                        }
                    }
                }
                // Locking follows lockedKeys, so a recycled view that was locked for a group row
                // is unlocked here unless its key is listed.
                it.isLockDrag = swipeStates.lockedKeys.contains(key)
            }
        }

        val lastMessage=item.messages?.getOrNull(0)?.text?:""
        if(lastMessage.isEmpty()) {
            // Group rows collapse the empty message line with GONE; one-to-one rows use INVISIBLE
            // and keep its space.
            holder.itemView.findViewById<MaterialTextView>(R.id.lastMessageTextView).visibility=if(item.type==2) View.GONE else View.INVISIBLE
        }
        else{
            // The first message's text is treated as HTML, turned to plain text and cleaned; a
            // null result leaves the line empty.
            holder.itemView.findViewById<MaterialTextView>(R.id.lastMessageTextView).text=HtmlUtils.toSpanned(lastMessage)?.toString()?.let {
                HtmlUtils.cleanText(it)
            }?:""
            holder.itemView.findViewById<MaterialTextView>(R.id.lastMessageTextView).isVisible=true
        }
        if(!profileImage.isNullOrEmpty()){
            val token = dataStorageHelper.getToken()
            val token1 = token?:""

            var image = profileImage ?: ""

            if (image.startsWith("http")) {
                // Only a pluginfile.php path not already under webservice is rewritten; replace
                // ignores case and changes every match, so /pluginfile.php/12/a.png becomes
                // /webservice/pluginfile.php/12/a.png.
                if (image.contains("pluginfile.php") && !image.contains("webservice/pluginfile.php")) {
                    image = image.replace("pluginfile.php", "webservice/pluginfile.php", true)
                }
                // campus images need the session token to load
                if (isCampusUrl(image, CampusContentUtils.getBaseUrl())) {
                    // The token is appended only when the exact text token=<value> is missing;
                    // with no stored token the value is empty, and if parsing throws the URL is
                    // kept as it was.
                    if (!image.contains("token=$token1")) {
                        try {
                            val uri = Uri.parse(image)
                            val newUri = uri.buildUpon()
                                .appendQueryParameter("token", token1)
                                .build()
                            image = newUri.toString()
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // The group or profile default drawable is shown while the image loads.
            PicassoRequestHelper.prepare(
                picasso.load(image)
            .placeholder(
                if(item.type==2) AppR.drawable.ic_default_group else AppR.drawable.ic_default_profile))
            .into(holder.itemView.findViewById<AppCompatImageView>(R.id.photoImageView))
        }
        else{
            // Without a photo URL the default drawable itself is loaded, so a recycled view drops
            // any earlier photo.
            if(item.type==2)
                picasso
                    .load(AppR.drawable.ic_default_group)
                    .into(holder.itemView.findViewById<AppCompatImageView>(R.id.photoImageView))
            else picasso
                .load(AppR.drawable.ic_default_profile)
                .into(holder.itemView.findViewById<AppCompatImageView>(R.id.photoImageView))
        }

        // A missing first message or a timeCreated of 0 hides the date.
        val time=item.messages?.getOrNull(0)?.timeCreated?:0L

        if(time==0L){
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).isVisible=false
        }
        else{
            // timeCreated is multiplied by 1000 before formatting, e.g. 1500 becomes 1500000.
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).text=Utils.formatRelativeTime(context,time*1000)
            holder.itemView.findViewById<MaterialTextView>(R.id.dateTextView).isVisible=true
        }
        holder.itemView.findViewById<View>(R.id.unreadView).isVisible=(item.unreadCount>0)
        holder.itemView.findViewById<ImageView>(R.id.favoriteImageView).isVisible=(item.isFavourite)
        // The last row has no divider; with 3 items, positions 0 and 1 show it and 2 hides it.
        holder.itemView.findViewById<View>(R.id.dividerView).isVisible=(position!=itemCount-1)
        holder.itemView.findViewById<AppCompatImageView>(R.id.favoriteButtonImageView).setImageResource(if(item.isFavourite) AppR.drawable.ic_starred2 else AppR.drawable.ic_conversation_not_liked)
        // Listeners are set again on every bind so each one captures the item now at this
        // position.
        holder.itemView.findViewById<ConstraintLayout>(R.id.itemLayout).setOnClickListener {
            listener.onItemClick(item)
        }
        holder.itemView.findViewById<LinearLayout>(R.id.favoriteLayout).setOnClickListener {
            listener.onFavouriteClick(item)
        }
        holder.itemView.findViewById<LinearLayout>(R.id.deleteLayout).setOnClickListener {
            listener.onDeleteClick(item)
        }

    }

    /**
     * True only when scheme and host (both case-insensitive), port and path prefix all match the
     * base, and false when the base has no host. Uri reports -1 for an absent port, so a URL with
     * an explicit port does not match a base written without one.
     */
    private fun isCampusUrl(url: String, baseUrl: String): Boolean {
        val baseUri = Uri.parse(baseUrl)
        val baseHost = baseUri.host ?: return false
        val uri = Uri.parse(url)
        return uri.scheme.equals(baseUri.scheme, true) &&
                baseHost.equals(uri.host, true) &&
                uri.port == baseUri.port &&
                (uri.path ?: "").startsWith(baseUri.path ?: "")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConversationViewHolder {
        return ConversationViewHolder(LayoutInflater.from(parent.context).inflate(AppR.layout.item_conversation,parent,false))
    }

    class ConversationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


    /**
     * Each callback receives the ConversationItem bound to the tapped row.
     */
    interface ConversationListener{
        fun onItemClick(item: ConversationItem)
        fun onFavouriteClick(item: ConversationItem)
        fun onDeleteClick(item: ConversationItem)
    }
}
