/*
 * Stops the touched view's parent from intercepting down and move events, so the view keeps the
 * gesture. Every event is then forwarded to the activity's touch handling, and its result is
 * returned.
 */
package app.campus.listeners

import android.view.MotionEvent
import android.view.View
import com.ixletix.online.campus.activity.ContentAssignActivity

class AssignTouchListener(private val activity: ContentAssignActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
        }
        return activity.onTouchEvent(event)
    }
}
