// Stands in for kotlin.sequences.DropTakeSequence (internal in the stdlib; a = drop).
package qb

interface c_2<T> : Sequence<T> {
    fun a(n: Int): Sequence<T>
}
