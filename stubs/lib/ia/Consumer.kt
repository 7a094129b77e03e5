// Stand-in for the plain names left in shrunk package ia: io.reactivex.functions.Consumer / Function.
package ia

typealias Consumer<T> = io.reactivex.functions.Consumer<T>
typealias Function<T, R> = io.reactivex.functions.Function<T, R>
