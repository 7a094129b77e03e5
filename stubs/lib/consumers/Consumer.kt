// Stand-in for the pseudo-package name consumers.Consumer: io.reactivex.functions.Consumer.
package consumers

typealias Consumer<T> = io.reactivex.functions.Consumer<T>
