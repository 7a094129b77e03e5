package threading

import coroutinecore.Context2
import coroutines.ThreadContextElement
import markers.ThreadMarker

/**
 * Returned by updateThreadContext when the context has no ThreadContextElement, so
 * restoreThreadContext returns at once.
 */
@JvmField
val noThreadElements = ThreadMarker("NO_THREAD_ELEMENTS", 3)
/**
 * Folds over the context starting from `0`. The result is `0` when the context has no [ThreadContextElement],
 * the element itself when it has exactly one, and the number of such elements otherwise.
 */
@JvmField
val countAll = CountAll()
/**
 * `findContextElement` is invoked on each context element with `null` as the initial value.
 * While result of `findContextElement` is `null`, the result of invocation is returned as accumulator,
 * then, once `ThreadContextElement` is encountered, it is returned as result.
 */
@JvmField
val findContextElement = FindContextElement()
/**
 * Updates the thread context of each [ThreadContextElement] and records the element
 * together with its previous state in the [ContextSnapshot].
 */
@JvmField
val updateState = UpdateStates()

/**
 * Restores elements of the [context] based on the [oldState] parameter. Depending on the
 * old state kind, one of the following behavior would be applied :
 * * [noThreadElements], nothing is restored.
 * * [ContextSnapshot], every recorded element gets back its recorded state.
 * * Otherwise, the state is handed to the single [ThreadContextElement] of the context.
 */
public fun restoreThreadContext(context: Context2, oldState: Any) {
    if (oldState === noThreadElements) return
    // A snapshot holds two or more elements in fold order; they are restored last-first so the
    // updates unwind in reverse.
    if (oldState is ContextSnapshot) {
        for (i in (oldState.elements.size - 1) downTo 0) {
            // restore in reverse order of the update
            oldState.elements[i]!!.restoreThreadContext(context, oldState.values[i])
        }
    } else {
        // single element: look it up and restore its state
        val ctxElem = context.fold<ThreadContextElement<*>?>(null, findContextElement) as ThreadContextElement<Any?>
        // The context must still hold the element that was updated; if the fold finds none, the
        // cast throws.
        ctxElem.restoreThreadContext(context, oldState)
    }
}

/**
 * Folds the given [context] with [countAll]: `0`, the only [ThreadContextElement], or their count.
 */
fun sumThreadElements(context: Context2): Any = context.fold(0, countAll)!!

/**
 * Updates the thread context of the elements of this [context] and returns the state needed to restore it.
 * [oldState] is the result of [sumThreadElements]; it is computed here when `null`.
 */
public fun updateThreadContext(context: Context2, oldState: Any?): Any? {
    // A caller may pass a count it already has, which saves a second fold.
    @Suppress("NAME_SHADOWING")
    val oldState = oldState ?: sumThreadElements(context)
    // 0 means no elements. Another Int means two or more, and the snapshot is sized to that count.
    // Anything else is the single element, and its previous state is returned as is.
    return when {
        oldState === 0 -> noThreadElements
        oldState is Int -> context.fold(ContextSnapshot(context, oldState), updateState)
        else -> (oldState as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
