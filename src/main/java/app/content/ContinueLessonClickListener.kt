/*
 * Logs a "lesson continued from last page" event, then tells the lesson fragment to start at the
 * accessInfo's lastPageSeen. It uses the same startFromBeginning entry point that
 * StartLessonClickListener calls with page zero.
 */
package app.content

import android.view.View
import app.analytics.AnalyticsTracker
import com.ixletix.online.campus.data.model.ContentLessonAccessInfoResponse

class ContinueLessonClickListener(
        val fragment: LessonContentFragment,
        val accessInfo: ContentLessonAccessInfoResponse) : View.OnClickListener {

    override fun onClick(v: View?) {
        AnalyticsTracker.firebaseAnalytics.logEvent(
                "lesson_continued_from_last_page", AnalyticsTracker.createItemBundle())
        fragment.startFromBeginning(accessInfo.lastPageSeen)
    }
}
