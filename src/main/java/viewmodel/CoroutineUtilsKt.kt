/*
 * Stateless top-level helpers for exceptions, arrays, lists, maps, integer arithmetic, coroutines
 * and display units. Most are thin wrappers over a Kotlin standard library or JDK call. Within the
 * file, compactList builds on singletonListOf and resetRange on resetAt.
 */
package viewmodel

import android.content.Context
import android.util.TypedValue
import java.io.Closeable
import java.util.Collections
import kotlin.addSuppressed as platformAddSuppressed
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted as stdCreateCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted as stdIntercepted

/**
 * Throwable.addSuppressed throws IllegalArgumentException when an exception would suppress itself,
 * so passing the same instance here does nothing.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        this.platformAddSuppressed(exception)
    }
}

/**
 * require throws IllegalArgumentException for a negative capacity. Every slot starts as null
 * whatever E is, so callers must fill a slot before reading it as non-null.
 */
fun <E> newObjectArray(capacity: Int): Array<E> {
    require(capacity >= 0) { "capacity must be non-negative." }
    @Suppress("UNCHECKED_CAST")
    return arrayOfNulls<Any?>(capacity) as Array<E>
}

/** Closes [closeable]; a failure while closing is attached to [cause] when one is given. */
fun closeAndSuppress(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        // With no cause, a failure from close propagates unchanged. With a cause, it is attached
        // as suppressed and swallowed, leaving the caller to rethrow the original cause.
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }
}

/** Compares two values where null sorts first. */
fun <T : Comparable<*>> compareNullable(first: T?, second: T?): Int {
    // The identity check returns 0 when both values are null, before the null orderings below
    // apply; for example, compareNullable(null, 5) is -1 and compareNullable(5, null) is 1.
    if (first === second) {
        return 0
    }
    if (first == null) {
        return -1
    }
    if (second == null) {
        return 1
    }
    // The unchecked cast assumes the two values can be compared with each other; mismatched types
    // fail with ClassCastException inside compareTo.
    @Suppress("UNCHECKED_CAST")
    return (first as Comparable<Any>).compareTo(second)
}

/**
 * The aliased import makes this body call the standard library intrinsic rather than this
 * same-named extension.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(receiver: R, completion: Continuation<T>): Continuation<Unit> =
        stdCreateCoroutineUnintercepted(receiver, completion)

fun failureOf(exception: Throwable): Result<Any?> = Result.failure(exception)

/**
 * The value is scaled by the display density, and toInt truncates: 10.5 px becomes 10.
 */
fun dpToPx(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

/**
 * An empty list yields -1, so a loop from 0 to lastIndex runs zero times.
 */
val <T> List<T>.lastIndex: Int
    get() = this.size - 1

fun <T> Continuation<T>.intercepted(): Continuation<T> = stdIntercepted()

/**
 * Collections.singletonList is immutable; add or set throws UnsupportedOperationException.
 */
fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

/**
 * One or more elements give a fixed-size view backed by the vararg array; no elements give the
 * shared empty list.
 */
fun <T> listFrom(vararg elements: T): List<T> =
        if (elements.size > 0) elements.asList() else emptyList()

/**
 * Nulls are dropped and order is kept: listOfNonNull(1, null, 3) gives [1, 3], as a new ArrayList
 * on each call.
 */
fun <T> listOfNonNull(vararg elements: T?): List<T> {
    val list = ArrayList<T>()
    for (element in elements) {
        if (element != null) {
            list.add(element)
        }
    }
    return list
}

/** Remainder that is never negative for a positive [divisor]. */
fun positiveMod(value: Int, divisor: Int): Int {
    // Kotlin's % keeps the sign of the dividend, so for positiveMod(-7, 3), -7 % 3 is -1 and
    // adding 3 gives 2.
    val remainder = value % divisor
    return if (remainder < 0) remainder + divisor else remainder
}

fun positiveMod(value: Long, divisor: Long): Long {
    val remainder = value % divisor
    return if (remainder < 0L) remainder + divisor else remainder
}

/**
 * The result is always a new ArrayList the caller may change, even when no elements are passed.
 */
fun <T> mutableListFrom(vararg elements: T): MutableList<T> =
        if (elements.size == 0) ArrayList() else ArrayList(elements.asList())

/** Replaces empty and single-element lists with compact immutable ones. */
fun <T> compactList(list: List<T>): List<T> = when (list.size) {
    // A list of two or more elements comes back as the same instance, so later changes to a
    // mutable argument show through.
    0 -> emptyList()
    1 -> singletonListOf(list[0])
    else -> list
}

fun <E> Array<E?>.resetAt(index: Int) {
    this[index] = null
}

/**
 * fromIndex is inclusive and toIndex exclusive; an index outside the array throws
 * ArrayIndexOutOfBoundsException in resetAt.
 */
fun <E> Array<E?>.resetRange(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        resetAt(index)
    }
}

/**
 * Rounds up to a power of two. For 5, 5-1=4 has 29 leading zeros, so the result is 1 shl 3 = 8;
 * for 8, 7 also has 29 leading zeros, so the result is 8; for 1, 0 has 32 leading zeros, so the
 * result is 1.
 */
fun nextPowerOfTwo(value: Int): Int = 1 shl (32 - Integer.numberOfLeadingZeros(value - 1))

/**
 * Rethrows only VirtualMachineError, ThreadDeath and LinkageError; every other throwable returns
 * normally for the caller to handle.
 */
fun rethrowIfFatal(error: Throwable) {
    if (error is VirtualMachineError) {
        throw error
    }
    if (error is ThreadDeath) {
        throw error
    }
    if (error is LinkageError) {
        throw error
    }
}

fun failIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}

/**
 * exceptionOrNull is null for a success, so this returns normally; for a failure, it throws the
 * stored exception.
 */
fun throwIfFailure(result: Result<Any?>) {
    result.exceptionOrNull()?.let { throw it }
}

/** Copies the first entry of [map] into an immutable single-entry map. */
fun <K, V> singleEntryMap(map: Map<out K, V>): Map<K, V> {
    // next() throws NoSuchElementException for an empty map; only the first entry in iteration
    // order is kept.
    val entry = map.entries.iterator().next()
    return Collections.singletonMap(entry.key, entry.value)
}

/** Initial hash map capacity that holds [expectedSize] entries at the default load factor. */
fun hashMapCapacity(expectedSize: Int): Int {
    // Sizes 0 to 2 just get one added. From 3 upward, the size is divided by 0.75 and 1 is added:
    // 12 gives 12/0.75+1 = 17. Sizes from 2^30 upward give Int.MAX_VALUE, and negative sizes are
    // returned unchanged.
    var capacity = expectedSize
    if (capacity >= 0) {
        if (capacity < 3) {
            capacity++
        } else if (capacity < 1073741824) {
            capacity = (capacity / 0.75f + 1.0f).toInt()
        } else {
            capacity = Int.MAX_VALUE
        }
    }
    return capacity
}
