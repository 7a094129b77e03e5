// Stands in for kotlin.sequences.ConstrainedOnceSequence (internal in the stdlib): iterable only once.
package qb

import java.util.concurrent.atomic.AtomicReference

class a_2<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        val sequence = sequenceRef.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")
        return sequence.iterator()
    }
}
