/*
 * Lists conversation members with a profile photo and full name, and reports a tapped card to an
 * OnMemberClickListener. The Picasso instance and session store are taken from the application
 * component once, in init. Binding rewrites a remote photo URL to the webservice plugin-file path
 * and adds the session token for campus-site URLs. It then loads the photo with a default
 * placeholder. Members without a URL get the default image directly.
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
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ConversationMemberItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils

class ConversationMemberAdapter(val listener: OnMemberClickListener) :
    RecyclerView.Adapter<ConversationMemberAdapter.MemberViewHolder>() {
    var items: List<ConversationMemberItem> = arrayListOf()
    private lateinit var picasso: Picasso
    private lateinit var dataStorageHelper: SessionStore

    /**
     * Both lateinit fields are assigned here, so they are ready before RecyclerView first calls
     * onBindViewHolder.
     */
    init {
        val applicationComponent = OnlineCampusApplication.getAppComponent()
        picasso = applicationComponent.picasso.get()
        dataStorageHelper = applicationComponent.dataStorageHelper.get()
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): MemberViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_conversation_contact, parent, false)
        return MemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = items[position]
        var profileImageUrl = item.profileImageUrl
        if (profileImageUrl.isNotEmpty()) {
            val token = dataStorageHelper.getToken() ?: ""
            // Only absolute http or https URLs are rewritten. Any other non-empty value goes to
            // Picasso unchanged.
            if (profileImageUrl.startsWith("http")) {
                // plugin files are served through the webservice endpoint
                if (profileImageUrl.contains("pluginfile.php") &&
                    !profileImageUrl.contains("webservice/pluginfile.php")
                ) {
                    profileImageUrl = profileImageUrl.replace(
                        "pluginfile.php",
                        "webservice/pluginfile.php",
                        true
                    )
                }
                // The token is added only for URLs under the campus base URL that Utils.isOnSite
                // accepts, and only when that exact token parameter is not already there, so it is
                // never appended twice.
                if (profileImageUrl.contains(CampusContentUtils.getBaseUrl()) && Utils.isOnSite(profileImageUrl) &&
                    !profileImageUrl.contains("token=$token")
                ) {
                    try {
                        val builder = Uri.parse(profileImageUrl).buildUpon()
                        builder.appendQueryParameter("token", token)
                        profileImageUrl = builder.build().toString()
                    } catch (e: Exception) {
                        // keep the URL without the token if it cannot be rebuilt
                    }
                }
            }
            // The rewritten URL is local to this bind. The item keeps its original URL, which is
            // rewritten again on every bind.
            PicassoRequestHelper.applyDefaults(
                picasso.load(profileImageUrl).placeholder(R.drawable.ic_default_profile)
            ).into(holder.itemView.findViewById<AppCompatImageView>(R.id.photoImageView))
        } else {
            picasso
                .load(R.drawable.ic_default_profile)
                .into(holder.itemView.findViewById<AppCompatImageView?>(R.id.photoImageView))
        }
        holder.itemView.findViewById<MaterialTextView>(R.id.userNameTextView).text =
            item.fullName
        // Hides the divider under the last member only.
        holder.itemView.findViewById<View>(R.id.dividerView)
            .visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
        holder.itemView.findViewById<MaterialCardView>(R.id.itemCardView)
            .setOnClickListener(ConversationMemberClickListener(this, item))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnMemberClickListener {
        fun onMemberClick(item: ConversationMemberItem)
    }

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
