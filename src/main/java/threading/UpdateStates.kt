/*
 * Fold step for updateThreadContext: each ThreadContextElement updates the thread, and its
 * previous state is stored alongside it in fold order for the reverse restore.
 */
package threading

import coroutinecore.Context2
import coroutines.ThreadContextElement

class UpdateStates : Function2<ContextSnapshot, Context2.Element, ContextSnapshot> {

    override fun invoke(state: ContextSnapshot, element: Context2.Element): ContextSnapshot {
        if (element is ThreadContextElement<*>) {
            val oldValue = element.updateThreadContext(state.context)
            // The snapshot must be sized by countAll's count, or this index overruns the arrays.
            val idx = state.count++

            state.values[idx] = oldValue
            state.elements[idx] = element as ThreadContextElement<Any?>
        }
        return state
    }
}
