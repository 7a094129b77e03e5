/*
 * Touch listener for the comment editor that stops parent views from intercepting down and move
 * events, so the editor keeps its own scrolling, then forwards every event to the activity's
 * onTouchEvent and returns its result.
 */
package app.campus.listeners

import android.view.MotionEvent
import android.view.View
import com.ixletix.online.campus.activity.ContentAddDiscussionCommentActivity

class CommentEditorTouchListener(val activity: ContentAddDiscussionCommentActivity) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
        }
        return activity.onTouchEvent(event)
    }
}
