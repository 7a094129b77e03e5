/*
 * Dispatcher that runs blocks by posting them to an Android Handler and is identified by that
 * Handler. Each instance carries an immediate twin with invokeImmediately set to true, built
 * during construction.
 */
package app.dispatch

import kotlin.coroutines.CoroutineContext

import android.os.Handler
import android.os.Looper

import sb.y0_2

class HandlerMainDispatcher(
    val handler: Handler,
    val name: String?,
    val invokeImmediately: Boolean
) : DispatcherBase(null) {

    @Volatile
    private var _immediate: HandlerMainDispatcher? = if (invokeImmediately) this else null
    /**
     * A non-immediate instance builds one new twin, whose own _immediate is itself, so
     * construction stops after one level.
     */
    val immediate: HandlerMainDispatcher = _immediate ?: HandlerMainDispatcher(handler, name, true).also { _immediate = it }

    override fun L(): y0_2 {
        return immediate
    }

    override fun I(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun K(context: CoroutineContext): Boolean {
        // Returns true unless this is the immediate variant and the caller already runs on the
        // handler's looper.
        return !invokeImmediately || Looper.myLooper() != handler.looper
    }

    override fun equals(other: Any?): Boolean {
        return other is HandlerMainDispatcher && other.handler === handler
    }

    /**
     * Hashes by handler identity, matching equals, which compares handlers by reference.
     */
    override fun hashCode(): Int = System.identityHashCode(handler)

    override fun toString(): String {
        val repr = M()
        // When M() returns null, uses name or else the handler's text, adding ".immediate" for the
        // immediate variant.
        return repr ?: (name ?: handler.toString()).let { if (invokeImmediately) "$it.immediate" else it }
    }
}
