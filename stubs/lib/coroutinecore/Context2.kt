// Stands in for kotlin.coroutines.CoroutineContext (own interface: the copy uses the nested Element, which a typealias cannot expose).
package coroutinecore

interface Context2 {
    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    interface Element : Context2 {
        override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)
    }
}
