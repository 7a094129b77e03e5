package sequences

fun<T> Iterator<T>.asSequence(): Sequence<T> {
    // Every iterator() call returns this same iterator.
    val sequence = Sequence { this }
    // the result may only be iterated once
    return if (sequence !is qb.a_2<*>) qb.a_2(sequence) else sequence
}
