/*
 * Binds a list of classmate records into RecyclerView rows. Each row shows an avatar, an optional
 * role label, the full name and a divider. The Picasso instance and the session store come from
 * the application component when the adapter is built. onBindViewHolder reads the session token
 * from the store to rewrite avatar URLs before loading them. Each row's card passes taps to the
 * optional listener with the bound user.
 */
package app.ui.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SessionStore
import app.campus.listeners.PicassoRequestHelper
import app.di.AppComponent
import com.getsmarter.onlinecampus.R
import com.squareup.picasso.Picasso
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.UserResponse
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import kotlinx.android.synthetic.main.item_course_classmates.view.*

class ClassmatesAdapter(

    internal val listener: ClassmateClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var mPicasso: Picasso
    lateinit var mDataStorageHelper: SessionStore

    // getItemCount and onBindViewHolder read this list directly, and nothing in this class calls a
    // notify method when it is reassigned.
    var users: List<UserResponse> = mutableListOf()

    // Both lateinit fields are filled here, so they are set before RecyclerView can call
    // onBindViewHolder.
    init {
        val appComponent =  OnlineCampusApplication.getAppComponent()
        mPicasso = appComponent.picassoProvider.get()
        mDataStorageHelper = appComponent.dataStorageHelperProvider.get()
    }

    interface ClassmateClickListener {
        fun onUserClicked(user: UserResponse)
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_classmates, parent, false)

        return ClassmatesViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val user = users[position]
        holder as ClassmatesViewHolder

        val imageUrl = user.image

        if (!imageUrl.isNullOrEmpty()) {
            var url = imageUrl
            val token = mDataStorageHelper.getToken()

            // Non-http image paths are loaded unchanged, and so is any path when no token is
            // stored.
            if (url.startsWith("http") && token != null) {

                // The second check stops a URL already on the webservice path from becoming
                // webservice/webservice/pluginfile.php. contains is case-sensitive, while replace
                // ignores case.
                if (url.contains("pluginfile.php") && !url.contains("webservice/pluginfile.php")) {
                    url = url.replace(
                        "pluginfile.php",
                        "webservice/pluginfile.php",
                        true
                    )
                }

                if (url.startsWith(CampusContentUtils.baseUrl) &&
                    Utils.isOnSite(url) &&
                    !url.contains("token=$token")
                ) {
                    // If parsing or rebuilding throws, url keeps the path-rewritten value without
                    // the token.
                    try {
                        url = Uri.parse(url).buildUpon()
                            .appendQueryParameter("token", token)
                            .build()
                            .toString()
                    } catch (_: Exception) {
                        // ignore invalid url
                    }
                }
            }

            PicassoRequestHelper.configure(
                mPicasso
                    .load(url)
                    .placeholder(R.drawable.ic_default_profile)
            ).into(holder.itemView.photoImageView)

        } else {
            mPicasso
                .load(R.drawable.ic_default_profile)
                .into(holder.itemView.photoImageView)
        }

        // This is reset on every bind because holders are recycled; without it, a user with no
        // textId would show the previous row's role.
        holder.itemView.role.visibility = View.GONE

        user.userRole.textId?.let {
            // textId is converted to Int and used as a string resource id.
            holder.itemView.role.setText(it.toInt())
            holder.itemView.role.visibility = View.VISIBLE
        }

        holder.itemView.userNameTextView.text = user.fullName

        // Only the last row hides its divider.
        holder.itemView.dividerView.visibility =
            if (position == itemCount - 1) View.GONE else View.VISIBLE

        // The lambda captures this bind's user, so a recycled holder reports the user it currently
        // shows.
        holder.itemView.itemCardView.setOnClickListener {
            listener?.onUserClicked(user)
        }
    }

    class ClassmatesViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
