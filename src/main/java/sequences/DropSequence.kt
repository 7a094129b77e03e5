/*
 * A lazy sequence that skips the first count elements of another sequence. Chained drops through
 * a(n) merge into one wrapper, and each iterator skips only on its first hasNext or next call.
 */
package sequences

internal class DropSequence<T>(private val sequence: Sequence<T>, private val count: Int) : Sequence<T>, qb.c_2<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count."}
    }

    override fun a(n: Int): Sequence<T> {
        // Worked example: a count of 3 followed by a(2) gives one DropSequence skipping 5.
        // Int.MAX_VALUE plus 1 goes negative, so that case nests instead.
        val total = count + n
        // on overflow, wrap this sequence instead of merging the counts
        return if (total < 0) DropSequence(this, n) else DropSequence(sequence, total)
    }

    override fun iterator(): Iterator<T> {
        return DropIterator(this)
    }

    private class DropIterator<T>(sequence: DropSequence<T>): Iterator<T> {
        private val iterator: Iterator<T> = sequence.sequence.iterator()
        private var remaining: Int = sequence.count

        /**
         * After the first call, remaining is 0 and later calls do nothing. If the source runs out
         * early, skipping stops and hasNext returns false.
         */
        private fun skip() {
            while(remaining > 0 && iterator.hasNext()) {
                iterator.next()
                remaining--
            }
        }

        override fun hasNext(): Boolean {
            skip()
            return iterator.hasNext()
        }

        override fun next(): T {
            skip()
            return iterator.next()
        }
    }
}
