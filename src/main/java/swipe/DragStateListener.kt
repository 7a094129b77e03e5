package swipe

import com.ixletix.online.campus.view.swipe_layout.SwipeLayout
import com.ixletix.online.campus.view.swipe_layout.SwipeStateManager

/**
 * Records a row's drag state under its key; with closeOthers, a row that opens closes the others.
 */
class DragStateListener(
    private val manager: SwipeStateManager,
    private val key: String,
    private val layout: SwipeLayout
) : SwipeLayout.DragStateChangeListener {
    override fun onDragStateChanged(state: Int) {
        manager.states[key] = state
        val opening = state == SwipeLayout.STATE_OPEN || state == SwipeLayout.STATE_OPENING
        if (manager.closeOthers && opening) {
            for ((otherKey, other) in manager.layouts) {
                if (other !== layout) {
                    manager.states[otherKey] = SwipeLayout.STATE_CLOSE
                    other.close(true)
                }
            }
        }
    }
}
