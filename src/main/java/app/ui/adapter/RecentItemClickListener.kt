/*
 * Opens the tapped recent unit through the owner adapter's navigator, passing its course id, unit
 * id and unit name, and then logs a dashboard_recent_tapped analytics event.
 */
package app.ui.adapter

import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.data.model.RecentlyAccessedItemResponse

class RecentItemClickListener(private val owner: RecentlyAccessedAdapter, val item: RecentlyAccessedItemResponse) :
  View.OnClickListener {

  override fun onClick(v: View) {
    owner.navigator.onConversationSelected(item.courseId, item.unitId, item.unitName)
    AnalyticsTracker.firebaseAnalytics.logEvent("dashboard_recent_tapped",
      AnalyticsTracker.createItemBundle())
  }
}
