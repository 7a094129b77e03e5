// Stand-in for the pseudo-package name disposables.CompositeDisposable: io.reactivex CompositeDisposable (via ha.a_2, which takes the int ctor).
package disposables

typealias CompositeDisposable = ha.a_2
