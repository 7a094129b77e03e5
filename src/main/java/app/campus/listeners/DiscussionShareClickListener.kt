/*
 * On click shows a popup menu with a single share entry; choosing it logs an analytics event,
 * copies a link to the post to the clipboard and shows a confirmation toast.
 */
package app.campus.listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.activity.ContentDiscussionActivity
import com.ixletix.online.campus.data.model.ContentDiscussionItem
import com.ixletix.online.campus.utils.CampusContentUtils

class DiscussionShareClickListener(
    val activity: ContentDiscussionActivity,
    val discussionItem: ContentDiscussionItem,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The anchor is looked up from the activity's layout rather than taken from v.
        val popupMenu = PopupMenu(
            activity,
            activity.findViewById<AppCompatImageView>(CampusR.id.moreImageView)
        )

        // The entry is added with group, id and order 0, and id 0 is what the handler below
        // matches.
        popupMenu.menu.add(
            0,
            0,
            0,
            activity.getString(
                R.string.forum_discussion_share
            )
        )

        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                // The !! throws if the menu passes a null item; only id 0 triggers the share.
                when (item!!.getItemId()) {
                    0 -> {
                        val analytics = AnalyticsTracker.firebaseAnalytics
                        analytics.logEvent("hsuforum_reply_share_pressed", AnalyticsTracker.createItemBundle())
                        // With discussion 12 and post id 345 the path after the base URL is
                        // /mod/hsuforum/discuss.php?d=12#p345.
                        val url =
                            CampusContentUtils.getBaseUrl() + "/mod/hsuforum/discuss.php?d=" + discussionItem.discussion + "#p" + discussionItem.id
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The clip label is the app name and the URL is the plain-text content.
                        val clip = ClipData.newPlainText(
                            activity.getString(R.string.app_name),
                            url
                        )
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(
                            activity,
                            R.string.forum_discussion_share_message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Returns true for every item, so the menu treats each click as handled.
                return true
            }
        })

        popupMenu.show()
    }
}
