/*
 * Fold step keeping the first ThreadContextElement met; once the accumulator is non-null, later
 * elements are ignored.
 */
package threading

import coroutinecore.Context2
import coroutines.ThreadContextElement

class FindContextElement : Function2<ThreadContextElement<*>?, Context2.Element, ThreadContextElement<*>?> {
    override fun invoke(value: ThreadContextElement<*>?, element: Context2.Element): ThreadContextElement<*>? = value
            ?: element as? ThreadContextElement<*>
}
