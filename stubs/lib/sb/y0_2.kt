// Stands in for kotlinx.coroutines.MainCoroutineDispatcher (shrunk: L = immediate, I = dispatch, K = isDispatchNeeded, M = toStringInternalImpl).
package sb

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

abstract class y0_2 : CoroutineDispatcher() {
    abstract fun L(): y0_2

    abstract fun I(context: CoroutineContext, block: Runnable)

    open fun K(context: CoroutineContext): Boolean = true

    open fun M(): String? = null

    override fun dispatch(context: CoroutineContext, block: Runnable) = I(context, block)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = K(context)
}
