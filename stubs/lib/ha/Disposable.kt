// Stand-in for the plain name Disposable left in shrunk package ha: io.reactivex.disposables.Disposable.
package ha

typealias Disposable = io.reactivex.disposables.Disposable
