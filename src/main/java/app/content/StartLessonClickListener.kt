/*
 * Logs a "lesson started from beginning" event, then starts the lesson at page 0.
 * ContinueLessonClickListener makes the same call with the last page seen.
 */
package app.content

import android.view.View
import app.analytics.AnalyticsTracker

class StartLessonClickListener(val fragment: LessonContentFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        AnalyticsTracker.firebaseAnalytics.logEvent(
                "lesson_started_from_beginning", AnalyticsTracker.createItemBundle())

        fragment.startFromBeginning(0L)
    }
}
