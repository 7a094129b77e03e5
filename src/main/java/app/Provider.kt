package app

/**
 * Hands out an object on each call of [get]; calling the provider itself does the same.
 */
fun interface Provider<T> {
    fun get(): T

    operator fun invoke(): T = get()
}
