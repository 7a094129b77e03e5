// Stands in for kotlinx.coroutines.ThreadContextElement (over the Context2 stand-in).
package coroutines

import coroutinecore.Context2

interface ThreadContextElement<S> : Context2.Element {
    fun updateThreadContext(context: Context2): S

    fun restoreThreadContext(context: Context2, oldState: S)
}
