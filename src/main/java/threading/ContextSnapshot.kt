package threading

import coroutinecore.Context2
import coroutines.ThreadContextElement

/**
 * Snapshot of a [Context2]: its [ThreadContextElement]s and the states they had before being updated.
 */
class ContextSnapshot(
        val context: Context2,
        size: Int
) {
    /**
     * Next free slot; values[i] is the state of elements[i] before its update.
     */
    var count = 0

    val values = arrayOfNulls<Any?>(size)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(size)
}
