// Stand-in for the plain names left in shrunk package fa: io.reactivex.Observable / ObservableEmitter / ObservableOnSubscribe.
package fa

typealias Observable<T> = io.reactivex.Observable<T>
typealias ObservableEmitter<T> = io.reactivex.ObservableEmitter<T>
typealias ObservableOnSubscribe<T> = io.reactivex.ObservableOnSubscribe<T>
