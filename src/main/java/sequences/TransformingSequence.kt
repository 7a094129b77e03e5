/*
 * Lazily maps each source element through transformer. Each iterator() call opens a fresh source
 * iterator, and transformer runs once per next() call, not per hasNext.
 */
package sequences

internal class TransformingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {

    override fun iterator(): Iterator<R> {
        return TransformingIterator()
    }

    private inner class TransformingIterator: Iterator<R> {
        private val iterator: Iterator<T> = sequence.iterator()

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }

        override fun next(): R {
            return transformer(iterator.next())
        }
    }
}
