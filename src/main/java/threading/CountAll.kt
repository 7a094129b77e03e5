/*
 * Fold step starting from 0: the first ThreadContextElement is returned itself. The second sees a
 * non-Int value, treats it as 1 and returns 2, then 3. Other elements pass the value through.
 */
package threading

import coroutinecore.Context2
import coroutines.ThreadContextElement

/**
 * counts all [ThreadContextElement] elements in the [Context2].
 */
class CountAll : Function2<Any?, Context2.Element, Any?> {
    override fun invoke(value: Any?, element: Context2.Element): Any? {
        if (element !is ThreadContextElement<*>) return value
        val last = value as? Int ?: 1
        return if (last == 0) element else last + 1
    }
}
