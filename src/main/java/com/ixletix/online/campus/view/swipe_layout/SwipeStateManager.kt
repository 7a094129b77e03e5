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
}
