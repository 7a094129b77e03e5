// Stands in for kotlin.coroutines.CoroutineContext.
package ab

typealias f_2 = kotlin.coroutines.CoroutineContext
