/*
 * Shows users as cards with avatar, full name and a divider, and reports card taps through
 * UserSelectListener. Avatar URLs get the same plugin-file and token rewriting as forum post
 * avatars, using the session token from the application component. The users list is read on every
 * bind and the view holder is an empty wrapper, so each bind looks its views up by id.
 */
package app.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import app.campus.listeners.PicassoRequestHelper
import app.campus.listeners.PluginFileUrlChecker
import app.campus.listeners.TokenUtils
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class UserListAdapter (
    val listener: UserSelectListener
) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {
    val picasso: Picasso = OnlineCampusApplication.appComponent.picasso.get()
    val dataStorageHelper: SessionStore = OnlineCampusApplication.appComponent.sessionStore.get()

    interface UserSelectListener {
        fun onUserSelected(response: UserResponse)
    }

    /**
     * Reassigning users does not notify the adapter by itself.
     */
    var users: List<UserResponse> = ArrayList<UserResponse>()

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val userResponse = users.get(position)

        val pictureUrl = userResponse.image
        if (!pictureUrl.isNullOrEmpty()) {
            // A missing token falls back to an empty string, so unlike in the forum adapter the
            // rewriting below runs whenever the URL starts with http.
            val token = dataStorageHelper.getToken() ?: ""
            var effectiveUrl: String = pictureUrl
            if (pictureUrl.startsWith("http")) {
                val isPluginFile = PluginFileUrlChecker.isPluginFileUrl(effectiveUrl, "url", token, "token", effectiveUrl, "pluginfile.php", false, 2)
                // The webservice check stops an already rewritten URL from getting the segment
                // twice; the replace ignores case and covers every occurrence.
                if (isPluginFile && !effectiveUrl.contains("webservice/pluginfile.php")) {
                    effectiveUrl = effectiveUrl.replace("pluginfile.php", "webservice/pluginfile.php", true)
                }
                // Append the token to campus URLs that don't carry it yet
                val host = CampusContentUtils.getBaseUrl()
                // A token query parameter is appended only to URLs containing the base URL that
                // pass isOnSite and have none yet; a parse failure keeps the URL as it was.
                if (effectiveUrl.contains(host) && Utils.isOnSite(effectiveUrl) && !TokenUtils.hasTokenParam("token=", token, effectiveUrl, false, 2)) {
                    try {
                        val uri = Uri.parse(effectiveUrl)
                        effectiveUrl = uri.buildUpon().appendQueryParameter("token", token).build().toString()
                    } catch (e: Exception) { /* keep original */ }
                }
            }
            PicassoRequestHelper.configure(picasso.load(effectiveUrl)
                .placeholder(R.drawable.ic_default_profile))
                .into(holder.itemView.findViewById<AppCompatImageView>(id.photoImageView))
        } else {
            picasso.load(R.drawable.ic_default_profile).into(holder.itemView.findViewById<AppCompatImageView>(id.photoImageView))
        }

        holder.itemView.findViewById<MaterialTextView>(id.userNameTextView).text = userResponse.fullName
        // Only the last row hides its divider: with 4 users, position 3 equals itemCount - 1 and
        // gets GONE, while positions 0 to 2 show it.
        holder.itemView.findViewById<View>(id.dividerView).visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE

        // The lambda captures this row's userResponse, so a recycled card reports whichever user
        // was bound to it last.
        holder.itemView.findViewById<MaterialCardView>(id.itemCardView).setOnClickListener { listener.onUserSelected(userResponse) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_user, parent, false)
        return UserViewHolder(view)
    }

    class UserViewHolder (view: View) : RecyclerView.ViewHolder(view)
}
