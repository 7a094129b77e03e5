package com.ixletix.online.campus.view.swipe_layout

/**
 * Remembers the drag state of each list row by key, so recycled rows show their own state again.
 */
class SwipeStateManager {
    /** When true, opening a row closes the others. */
    var closeOthers = false

    /** The row layout bound to each key. */
    val layouts: MutableMap<String, SwipeLayout> = HashMap()

    /** The last drag state (SwipeLayout.STATE_*) of each key. */
    val states: MutableMap<String, Int> = HashMap()

    /** Keys whose rows cannot be dragged. */
    val lockedKeys: MutableSet<String> = HashSet()

    /** Lets every bound row be dragged again (its key not locked), or none. */
    fun setSwipeEnabled(enabled: Boolean) {
        layouts.forEach { (key, layout) -> layout.isLockDrag = !enabled || key in lockedKeys }
    }
}
