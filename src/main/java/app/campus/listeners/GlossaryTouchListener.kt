/*
 * Stops the touched view's parent from intercepting down and move events, so the view keeps the
 * gesture. The glossary activity's own touch result is returned for every event.
 */
package app.campus.listeners

import android.view.MotionEvent
import android.view.View
import com.ixletix.online.campus.activity.ContentGlossaryAddEntryActivity

class GlossaryTouchListener(private val activity: ContentGlossaryAddEntryActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
        }
        return activity.onTouchEvent(event)
    }
}
