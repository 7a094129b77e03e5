/*
 * Exposes a sequence as an Iterable by returning the sequence's own iterator.
 */
package sequences

internal class SequenceIterable(private val sequence: Sequence<Any>): Iterable<Any> {

    override fun iterator(): Iterator<Any> {
        return this.sequence.iterator()
    }
}
